/*
 * Handles the help icon of the after-save login prompt. A throttled tap logs a click event with
 * the same msg value as the dialog's view event and opens VipHelpActivity from the dialog, leaving
 * the dialog open.
 */
package com.norsalor.camera.login

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.content.Intent
import android.view.View
import android.widget.Checkable
import com.norsalor.camera.activity.VipHelpActivity
import app.util.TrackingState

class LoginVipHelpClickListener(
    private val clickedView: View,
    private val interval: Long,
    private val dialog: LoginHintAfterSavedDialog
) : View.OnClickListener {
    override fun onClick(view: View?) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - clickedView.lastClickTime > interval || clickedView is Checkable) {
            clickedView.lastClickTime = currentTime
            TrackingState.trackEvent(
                dialog.context,
                "vipTip_button_click",
                mapOf("msg" to "本地保存两次登录弹窗")
            )
            dialog.startActivity(Intent(dialog.activity, VipHelpActivity::class.java))
        }
    }

}
