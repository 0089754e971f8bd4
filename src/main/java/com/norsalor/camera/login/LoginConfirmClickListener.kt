/*
 * Handles the confirm button of LoginHintAfterSavedDialog. After throttling taps and logging a
 * tracking event, it closes the dialog and runs agree when a session already exists, and otherwise
 * starts the dialog's login flow.
 */
package com.norsalor.camera.login

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.view.View
import android.widget.Checkable
import app.settings.TokenManager
import app.util.TrackingState

class LoginConfirmClickListener(
    private val clickedView: View,
    private val interval: Long,
    private val dialog: LoginHintAfterSavedDialog
) : View.OnClickListener {
    override fun onClick(view: View?) {
        val currentTime = System.currentTimeMillis()
        // Checkable views skip the gap test. Otherwise, with interval 800, taps at 1000 ms and
        // 1500 ms run only the first, because 500 is not greater than 800.
        if (currentTime - clickedView.lastClickTime > interval || clickedView is Checkable) {
            clickedView.lastClickTime = currentTime
            TrackingState.trackEvent(dialog.context, "shootPage_loginPop_click_login")
            when (TokenManager.isLoggedIn()) {
                true -> {
                    dialog.dismiss()
                    dialog.agree.invoke()
                }
                else -> dialog.startLogin()
            }
        }
    }
}
