package com.norsalor.camera.post

import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import app.view.ClickUtils

class BackClickListener(
    private val targetView: View,
    private val intervalMillis: Long,
    private val activity: VideoPostPreviewActivity
) : View.OnClickListener {
    override fun onClick(view: View) {
        val now = System.currentTimeMillis()
        val lastTime = ClickUtils.getLastClickTime(targetView)
        // Repeat taps inside intervalMillis are ignored, so one press finishes once; the
        // last-click time is kept per view.
        if (now - lastTime > intervalMillis || targetView is Checkable) {
            ClickUtils.setLastClickTime(targetView, now)
            (targetView as ImageView).apply {
                activity.finish()
            }

        }
    }

}
