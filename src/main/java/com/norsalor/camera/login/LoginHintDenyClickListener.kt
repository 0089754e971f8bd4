/*
 * Handles the deny text of LoginHintDialog. A tap is accepted when more than interval ms have
 * passed since the view's last accepted tap, or always for Checkable views, and it then dismisses
 * the dialog and runs deny.
 */
package com.norsalor.camera.login

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.view.View
import android.widget.Checkable
import android.widget.TextView

class LoginHintDenyClickListener(
    private val clickedView: View,
    private val interval: Long,
    private val dialog: LoginHintDialog
) : View.OnClickListener {
    override fun onClick(view: View?) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - clickedView.lastClickTime > interval || clickedView is Checkable) {
            clickedView.lastClickTime = currentTime
            dialog.dismiss()
            dialog.deny.invoke()
        }
    }
}
