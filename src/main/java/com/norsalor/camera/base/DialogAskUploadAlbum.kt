/*
 * Asks whether albums may be uploaded, wiring its four text buttons to throttled listeners that
 * call back into it. Agree may detour through login, whose result comes back here. The two links
 * open a web screen, and cancelling the dialog counts as a deny.
 */
package com.norsalor.camera.base

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.norsalor.camera.R
import com.norsalor.camera.activity.DaMaiWebActivity
import com.norsalor.camera.login.LoginWrapActivity

/**
 * Agree, deny and the login result each dismiss the dialog and run one of the two actions. The
 * defaults let the fragment manager recreate it after a restart; the host's actions are not kept.
 */
class DialogAskUploadAlbum(internal val agreeAction:() -> Unit = {}, internal val denyAction:() -> Unit = {}) : DialogFragment() {

    // request code 3: login screen, answered in onActivityResult
    internal fun startLoginActivity() = startActivityForResult(Intent(activity, LoginWrapActivity::class.java).apply {
        putExtra("key_need_return", true)
    }, 3)

    // Opens the web screen with the given URL; a null URL is passed through unchanged as the
    // extra.
    internal fun startWebActivity(url: String?) {
        startActivity(Intent(context, DaMaiWebActivity::class.java).apply {
            putExtra("web_url", url)
        })
    }

    // Runs the deny action only when the dialog is cancelled; the button paths call dismiss, which
    // does not trigger onCancel, so deny is not run twice.
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        denyAction.invoke()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the login request is handled. A cancelled or failed login counts as a deny, and
        // here the action runs before the dialog is dismissed.
        if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) agreeAction() else denyAction()
            dismiss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // dialog layout
        with(inflater.inflate(2131492930, null)) {
            // Each listener throttles on the same view it is attached to, with an 800 ms interval.
            findViewById<TextView>(R.id.tv_agree).setOnClickListener(AgreeClickListener(findViewById(R.id.tv_agree), 800L, this@DialogAskUploadAlbum))

            findViewById<TextView>(R.id.tv_deny).setOnClickListener(DenyClickListener(findViewById(R.id.tv_deny), 800L, this@DialogAskUploadAlbum))

            findViewById<TextView>(R.id.tv_user_agreement).setOnClickListener(UserAgreementClickListener(findViewById(R.id.tv_user_agreement), 800L, this@DialogAskUploadAlbum))

            findViewById<TextView>(R.id.tv_privacy_policy).setOnClickListener(PrivacyPolicyClickListener(findViewById(R.id.tv_privacy_policy), 800L, this@DialogAskUploadAlbum))

            // requestFeature must run before the dialog's content is set, so it happens here
            // rather than after the view is returned.
            dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
            dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            return this
        }
    }


}
