package com.norsalor.camera.album

import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import ext.click.ClickUtils

class BackClickListener(view: View,
    private val activity: CancelUserActivity) : View.OnClickListener {
    private val target = view
    private val delayTime: Long = 800

    override fun onClick(v: View?) {
        val currentTime = System.currentTimeMillis()
        // Ignores taps within 800 ms of the last tap recorded for this view. Checkable views are
        // never throttled.
        if (currentTime - ClickUtils.getLastClickTime(target) > delayTime
            || target is Checkable) {
            ClickUtils.setLastClickTime(target, currentTime)
            target as ImageView
            activity.finish()

        }
    }
}
