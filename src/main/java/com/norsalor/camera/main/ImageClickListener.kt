package com.norsalor.camera.main

import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import ext.view.click.ClickUtils

/**
 * Tapping the image resets the build-picture hint.
 */
class ImageClickListener(private val target: View, private val interval: Long, private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val currentTimeMillis = System.currentTimeMillis()
        if (currentTimeMillis - ClickUtils.getLastClickTime(target) > interval || target is Checkable) {
            ClickUtils.setLastClickTime(target, currentTimeMillis)

            // Throws ClassCastException unless target is an ImageView.
            target as ImageView
            activity.resetBuildPicHint()
        }
    }
}
