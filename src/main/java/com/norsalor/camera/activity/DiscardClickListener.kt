package com.norsalor.camera.activity

import android.view.View
import android.widget.Checkable
import app.util.TrackingState
import app.ext.view.click.ClickUtils

/**
 * Leaves the screen without saving. Clicks within clickTime ms of the last one on this view are
 * ignored, unless the view is Checkable.
 */
class DiscardClickListener(val clickView: View, val clickTime: Long , val activity:AfterRecordActivity): View.OnClickListener {
    override fun onClick(v: View?) {
        val current = System.currentTimeMillis()
        if (current - ClickUtils.getLastClickTime(clickView) > clickTime || clickView is Checkable) {
            ClickUtils.setLastClickTime(clickView, current)
            TrackingState.tracker.trackEvent(activity , "videoConfirmPage_click_discard")
            activity.finish()

        }
    }
}
