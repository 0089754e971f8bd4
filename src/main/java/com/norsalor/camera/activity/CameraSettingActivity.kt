/*
 * Settings screen that binds a logo switch to CameraSettings and wires five tappable rows to
 * actions: closing, opening the privacy policy and user agreement in DaMaiWebActivity, opening
 * FeedbackActivity, and checking for updates. Every click handler repeats the same debounce,
 * comparing the current time with the view's lastClickTime before acting. The policy and agreement
 * URLs are read from AppConfigStore at tap time, and the version label is filled once at creation.
 */
package com.norsalor.camera.activity

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Checkable
import app.settings.AppConfigStore
import app.settings.CameraSettings
import app.util.CommonUtils
import com.norsalor.camera.R
import com.norsalor.camera.base.BaseActivity
import com.suke.widget.SwitchButton
import kotlinx.android.synthetic.main.activity_camera_setting.*

/**
 * 设置界面
 */
class CameraSettingActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera_setting)

        // Plain assignment replaces any other system UI flags with only the light-status-bar flag,
        // which gives dark status-bar icons.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;

        // The switch is set from the stored value before the listener is attached, so this initial
        // sync does not call setShowLogo.
        switch_button.isChecked = CameraSettings.isShowLogo;
        switch_button.setOnCheckedChangeListener(CheckedChangeListener);

        // 800ms 内的重复点击被忽略,Checkable 控件除外
        val backView = iv_back
        // The timestamp is updated only when a click is accepted, so the window counts from the
        // last accepted click. For example, taps at 1000, 1500 and 1900 ms are run, ignored (500
        // is not above 800), then run (900 is above 800).
        backView.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - backView.lastClickTime > 800L || backView is Checkable) {
                backView.lastClickTime = currentTimeMillis
                finish()
            }
        }

        val privatePolicyView = rl_private_policy
        privatePolicyView.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - privatePolicyView.lastClickTime > 800L || privatePolicyView is Checkable) {
                privatePolicyView.lastClickTime = currentTimeMillis
                // The URL is looked up on each tap, so a config that changed after this screen
                // opened is used. The title string becomes the web screen's header text.
                DaMaiWebActivity.launch(
                    this,
                    AppConfigStore.getConfigDetail().setting.private_policy,
                    "隐私政策"
                )
            }
        }

        val serverAgreementView = rl_server_agreement
        serverAgreementView.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - serverAgreementView.lastClickTime > 800L || serverAgreementView is Checkable) {
                serverAgreementView.lastClickTime = currentTimeMillis
                DaMaiWebActivity.launch(
                    this,
                    AppConfigStore.getConfigDetail().setting.agreement,
                    "用户协议"

                )
            }
        }

        val feedbackView = rl_feedback
        feedbackView.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - feedbackView.lastClickTime > 800L || feedbackView is Checkable) {
                feedbackView.lastClickTime = currentTimeMillis
                startActivity(Intent(this@CameraSettingActivity, FeedbackActivity::class.java))
            }
        }

        val checkUpdateView = rl_check_update
        checkUpdateView.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - checkUpdateView.lastClickTime > 800L || checkUpdateView is Checkable) {
                checkUpdateView.lastClickTime = currentTimeMillis
                CommonUtils.checkUpdate(this@CameraSettingActivity, true);
            }
        }

        tv_version.text = CommonUtils.getVersionName();
    }

    // Holds no state, so a single object can serve as the listener. Each toggle the user makes
    // after creation goes straight to CameraSettings.
    private object CheckedChangeListener : SwitchButton.OnCheckedChangeListener {
        override fun onCheckedChanged(view: SwitchButton?, isChecked: Boolean) {
            CameraSettings.setShowLogo(isChecked)
        }
    }
}
