package com.norsalor.camera.main

import android.view.View
import android.widget.Checkable
import android.widget.LinearLayout
import app.util.TrackingState
import ext.view.click.ClickUtils

class UploadClickListener(private val target: View, private val interval: Long, private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val currentTimeMillis = System.currentTimeMillis()
        if (currentTimeMillis - ClickUtils.getLastClickTime(target) > interval || target is Checkable) {
            ClickUtils.setLastClickTime(target, currentTimeMillis)

            target as LinearLayout
            // The event is recorded before the album picker launches, on every accepted click.
            TrackingState.trackEvent(activity, "shootPage_click_upload")
            activity.launchAlbumPicker()
        }
    }
}
