/*
 * Handles the close icon of LoginHintDialog: a throttled tap dismisses the dialog and runs its
 * deny action, the same outcome as the deny text button.
 */
package com.norsalor.camera.login

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.view.View
import android.widget.Checkable

class LoginHintCloseClickListener(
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
