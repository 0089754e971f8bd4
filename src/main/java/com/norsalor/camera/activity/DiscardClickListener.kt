/*
 * Handles the back tap: taps within clickTime ms of the last one are ignored, and an accepted tap
 * records a discard event and closes the activity without saving.
 */
package com.norsalor.camera.activity

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.view.View
import android.widget.Checkable
import app.util.TrackingState

class DiscardClickListener(val clickView: View, val clickTime: Long , val activity:AfterRecordActivity): View.OnClickListener {
    override fun onClick(v: View?) {
        val current = System.currentTimeMillis()
        // Checkable views skip the time check entirely.
        if (current - clickView.lastClickTime > clickTime || clickView is Checkable) {
            clickView.lastClickTime = current
            TrackingState.trackEvent(activity , "videoConfirmPage_click_discard")
            activity.finish()

        }
    }
}
