/*
 * Handles the discard button of LoginHintAfterSavedDialog: a throttled tap logs a tracking event,
 * closes the dialog and runs its deny action.
 */
package com.norsalor.camera.login

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.view.View
import android.widget.Checkable
import app.util.TrackingState

class LoginDiscardClickListener(
    private val clickedView: View,
    private val interval: Long,
    private val dialog: LoginHintAfterSavedDialog
) : View.OnClickListener {
    override fun onClick(view: View?) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - clickedView.lastClickTime > interval || clickedView is Checkable) {
            clickedView.lastClickTime = currentTime
            TrackingState.trackEvent(dialog.context, "shootPage_loginPop_click_discard")
            // DialogFragment.dismiss does not go through onCancel, so deny is invoked only once on
            // this path.
            dialog.dismiss()
            dialog.deny.invoke()
        }
    }
}
