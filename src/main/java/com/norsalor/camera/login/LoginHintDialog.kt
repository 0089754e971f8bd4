/*
 * Login prompt with agree and deny callbacks, built like the after-save prompt but with a close
 * icon instead of a help icon and with no configuration check. onCreateView wires three throttled
 * listeners that share an 800 ms gap. Confirm calls startLogin, while deny and close dismiss the
 * dialog and run deny. A successful login either agrees directly or goes through
 * PhoneBindActivity, whose result returns through onActivityResult under request code 3.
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
import app.login.share.ShareLoginHelper
import app.util.CommonUtils
import app.util.TrackingState

/*
    登录提示弹窗
 */
// The defaults let the fragment manager recreate it after a restart; the host's actions are not kept.
class LoginHintDialog(val agree: () -> Unit = {}, val deny: () -> Unit = {}) : DialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layoutView = inflater.inflate(R.layout.dialog_login_hint, null).apply {
            findViewById<Button>(R.id.btn_agree).setOnClickListener(
                LoginHintConfirmClickListener(this@apply.findViewById(R.id.btn_agree), 800, this@LoginHintDialog)
            )
            findViewById<TextView>(R.id.tv_deny).setOnClickListener(
                LoginHintDenyClickListener(this@apply.findViewById(R.id.tv_deny), 800, this@LoginHintDialog)
            )
            findViewById<ImageView>(R.id.iv_close).setOnClickListener(
                LoginHintCloseClickListener(this@apply.findViewById(R.id.iv_close), 800, this@LoginHintDialog)
            )
        }
        // Window styling is applied while the dialog's content is not yet set, which
        // requestFeature requires. Outside taps are ignored, so only the controls or a back press
        // end the prompt.
        dialog?.apply {
            window?.requestFeature(Window.FEATURE_NO_TITLE) // 无title
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) // 透明背景
            setCanceledOnTouchOutside(false)
        }
        return layoutView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Runs on a back press, not on dismiss, so the button paths that dismiss and then call
        // deny do not trigger it a second time.
        deny.invoke()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // RESULT_OK from phone binding agrees, and any other result code denies. Other request
            // codes are ignored.
            3 -> when (resultCode) {
                Activity.RESULT_OK -> {
                    dismiss()
                    agree.invoke()
                }
                else -> {
                    dismiss()
                    deny.invoke()
                }
            }
        }
    }

    private fun navigateToPhoneBind() {
        startActivityForResult(
            Intent(this.activity, PhoneBindActivity::class.java).run {
                putExtra("key_need_return", true)
                // The host activity's simple class name is sent as fromPage, which requires the
                // fragment to be attached to an activity.
                putExtra("fromPage", this@LoginHintDialog.activity!!::class.java.simpleName)
                this
            },
            3
        )
    }

    fun startLogin() {
        // Success with a true flag ends the dialog with agree, while false keeps it open for phone
        // binding. A failure is logged and ends with deny.
        ShareLoginHelper(
            onSuccess = { isNewAccount ->
                when (isNewAccount) {
                    true -> {
                        dismiss()
                        agree.invoke()
                    }
                    else -> navigateToPhoneBind()
                }

            },
            onFail = {
                CommonUtils.logMessage(it)
                dismiss()
                deny.invoke()
            }
        ).apply {
            login(context = activity!!)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        TrackingState.trackEvent(context!!, "confirmpage_loginPop_view")
    }

    companion object
}
