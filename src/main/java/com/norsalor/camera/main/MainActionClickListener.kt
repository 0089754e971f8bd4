package com.norsalor.camera.main

import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import ext.view.click.ClickUtils

class MainActionClickListener(private val target: View, private val interval: Long, private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val currentTimeMillis = System.currentTimeMillis()
        // With interval 500 and the last accepted click at 1000, a click at 1400 is dropped and
        // one at 1600 fires.
        if (currentTimeMillis - ClickUtils.getLastClickTime(target) > interval || target is Checkable) {
            ClickUtils.setLastClickTime(target, currentTimeMillis)

            // Throws ClassCastException if target is not an ImageView.
            target as ImageView
            activity.triggerShutter()
        }
    }
}
