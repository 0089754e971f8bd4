/*
 * Logs a tracking event and opens the album on a throttled tap. Repeat taps within interval
 * milliseconds on the same target are dropped, unless target is Checkable.
 */
package com.norsalor.camera.main

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.view.View
import android.widget.Checkable
import app.util.TrackingState

class UploadClickListener(private val target: View, private val interval: Long, private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val currentTimeMillis = System.currentTimeMillis()
        if (currentTimeMillis - target.lastClickTime > interval || target is Checkable) {
            target.lastClickTime = currentTimeMillis

            TrackingState.trackEvent(activity, "shootPage_click_upload")
            activity.openAlbum()
        }
    }
}
