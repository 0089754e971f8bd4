/*
 * Asks the user to agree to uploading their album, with links to the user agreement and privacy
 * policy. onCreateView inflates the layout and attaches one debounced listener per control. Each
 * listener gets this fragment so it can call dismiss, agree, deny or launchWeChatLogin. Declining
 * through the deny text or by canceling runs deny, while the close icon only dismisses. Agreeing
 * without a token goes through WeChatLoginActivity, whose result arrives in onActivityResult.
 */
package com.norsalor.camera.login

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
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.norsalor.camera.R

/**
 * The host supplies both callbacks. agree runs only after the dialog is dismissed, either at once
 * for a logged-in user or after login returns RESULT_OK. The defaults let the fragment manager
 * recreate it after a restart; the host's actions are not kept.
 */
class DialogAskUploadAlbum(internal val agree: () -> Unit = {}, internal val deny: () -> Unit = {}) :
    DialogFragment() {

    // Sets key_need_return, so WeChatLoginActivity skips its own screen and reports back with a
    // result. Request code 3 is the one onActivityResult checks.
    internal fun launchWeChatLogin() {
        val intent = Intent(activity, WeChatLoginActivity::class.java)
        intent.putExtra("key_need_return", true)
        startActivityForResult(intent, 3)
    }

    // Runs when the dialog is canceled, for example by back press or an outside touch, which
    // counts as declining.
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        deny.invoke()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result, such as a canceled or failed login, leaves the dialog open and runs
        // neither callback.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            dismiss()
            agree()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val contentView = inflater.inflate(R.layout.dialog_ask_upload_photo, null)

        val btnAgree = contentView.findViewById<Button>(R.id.btn_agree)
        btnAgree.setOnClickListener(AgreeClickListener(btnAgree,800L,this))

        val tvDeny = contentView.findViewById<TextView>(R.id.tv_deny)
        tvDeny.setOnClickListener(DenyClickListener(tvDeny,800L,this))

        val tvUserAgreement = contentView.findViewById<TextView>(R.id.tv_user_agreement)
        tvUserAgreement.setOnClickListener(UserAgreementClickListener(tvUserAgreement,800L,this))

        val tvPrivacyPolicy = contentView.findViewById<TextView>(R.id.tv_privacy_policy)
        tvPrivacyPolicy.setOnClickListener(PrivacyPolicyClickListener(tvPrivacyPolicy,800L,this))

        val ivClose = contentView.findViewById<ImageView>(R.id.iv_close)
        ivClose.setOnClickListener(CloseClickListener(ivClose,800L,this))

        // 去掉标题
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return contentView
    }
}
