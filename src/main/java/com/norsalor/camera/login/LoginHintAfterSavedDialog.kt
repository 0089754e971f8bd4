/*
 * Shows the login prompt raised at the save step and reports the outcome through two callbacks.
 * agree runs when the user ends up logged in; deny runs when they discard, cancel, fail login or
 * leave phone binding without success. onCreateView inflates the layout, wires three throttled
 * listeners and styles the window, and the confirm listener calls startLogin. Each ending path
 * dismisses the dialog before its callback runs.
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
import app.settings.AppConfigStore
import app.util.CommonUtils
import app.util.TrackingState

/*
    保存处要求登录弹窗
 */
// The defaults let the fragment manager recreate it after a restart; the host's actions are not kept.
class LoginHintAfterSavedDialog(
    val agree: () -> Unit = {},
    val deny: () -> Unit = {}
) : DialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layoutView = inflater.inflate(R.layout.dialog_login_hint_after_saved, null).apply {
            // When the config's is_vip_show_help is true, the help icon stays visible and a view
            // event is logged. A false value or a missing template_setting hides the icon instead.
            if (AppConfigStore.getConfigDetail().template_setting?.is_vip_show_help == true) TrackingState.trackEvent(
                this@LoginHintAfterSavedDialog.context,
                "vipTip_button_view",
                mapOf("msg" to "本地保存两次登录弹窗")
            )
            else findViewById<ImageView>(R.id.iv_vip_help).visibility = View.GONE

            // All three listeners share an 800 ms tap gap and hold this fragment so they can reach
            // its callbacks and its login flow.
            findViewById<Button>(R.id.btn_agree).setOnClickListener(
                LoginConfirmClickListener(
                    this@apply.findViewById(R.id.btn_agree),
                    800, this@LoginHintAfterSavedDialog
                )
            )
            findViewById<TextView>(R.id.tv_deny).setOnClickListener(
                LoginDiscardClickListener(
                    this@apply.findViewById(R.id.tv_deny),
                    800, this@LoginHintAfterSavedDialog
                )
            )
            findViewById<ImageView>(R.id.iv_vip_help).setOnClickListener(
                LoginVipHelpClickListener(
                    this@apply.findViewById(R.id.iv_vip_help),
                    800, this@LoginHintAfterSavedDialog
                )
            )
        }
        dialog?.apply {
            // The title feature is requested here, before the fragment's view is placed into the
            // dialog, because window features must be requested before content is set.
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
        // Outside taps are disabled, so this runs on a back press, and that counts as a refusal.
        deny.invoke()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Only request code 3 is handled, which is the phone-bind screen started by
            // navigateToPhoneBind. RESULT_OK agrees, and any other result, including backing out,
            // denies.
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
            Intent(this.activity, PhoneBindActivity::class.java).apply {
                putExtra("key_need_return", true)
                putExtra("fromPage", this@LoginHintAfterSavedDialog.activity!!::class.java.simpleName)
            },
            3
        )
    }

    fun startLogin() {
        // The flag passed to onSuccess picks the path. true dismisses and agrees. false leaves the
        // dialog open and starts phone binding, whose result arrives in onActivityResult. A
        // failure is logged, then the dialog is dismissed and deny runs.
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
        TrackingState.trackEvent(context!!, "shootPage_loginPop_view")
    }
}
