/*
 * Handles the confirm button of LoginHintDialog. A throttled tap agrees at once when a session
 * exists and otherwise starts the dialog's login flow. Unlike the after-save variant, it logs no
 * tracking event.
 */
package com.norsalor.camera.login

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.view.View
import android.widget.Checkable
import app.settings.TokenManager

class LoginHintConfirmClickListener(
    private val clickedView: View,
    private val interval: Long,
    private val dialog: LoginHintDialog
) : View.OnClickListener {
    override fun onClick(view: View?) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - clickedView.lastClickTime > interval || clickedView is Checkable) {
            clickedView.lastClickTime = currentTime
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
