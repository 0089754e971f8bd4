/*
 * Settings screen with four controls. A switch mirrors CameraPrefs.isSwitchOn. Two rows open the
 * privacy policy and agreement URLs from SettingPrefs in DaMaiWebActivity, a third row opens
 * FeedbackActivity, and the back icon finishes the activity. Each click handler reads and updates
 * the lastClickTime of its own view, so the 800 ms throttle applies to each view separately.
 */
package com.norsalor.camera

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import android.widget.RelativeLayout
import com.norsalor.camera.sp.CameraPrefs
import com.norsalor.camera.sp.SettingPrefs
import com.ralnevia.base.kotlin_ext.lastClickTime
import com.suke.widget.SwitchButton

class CameraSettingActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera_setting);
        val window = window
        val decorView = window.decorView
        // Assigning this single flag asks for dark status bar icons and clears any other system UI
        // flags set on the decor view.
        val option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        decorView.systemUiVisibility = option

        // The saved state is applied before the listener is attached, so this initial setting
        // cannot trigger a write back to CameraPrefs.
        findViewById<SwitchButton>(R.id.switch_button).isChecked = CameraPrefs.isSwitchOn
        findViewById<SwitchButton>(R.id.switch_button).setOnCheckedChangeListener(SwitchChangeListener)

        // Ignore repeated clicks within 800 ms
        val backView = findViewById<ImageView>(R.id.iv_back)
        backView.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - backView.lastClickTime > 800L || backView is Checkable) {
                backView.lastClickTime = currentTimeMillis
                this@CameraSettingActivity.finish()
            }
        }

        val privatePolicyView = findViewById<RelativeLayout>(R.id.rl_private_policy)
        privatePolicyView.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - privatePolicyView.lastClickTime > 800L || privatePolicyView is Checkable) {
                privatePolicyView.lastClickTime = currentTimeMillis
                // The URL is read from SettingPrefs at click time, so it reflects the settings
                // saved at that moment.
                openWebPage(SettingPrefs.get().setting.private_policy)
            }
        }

        val agreementView = findViewById<RelativeLayout>(R.id.rl_server_agreement)
        agreementView.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - agreementView.lastClickTime > 800L || agreementView is Checkable) {
                agreementView.lastClickTime = currentTimeMillis
                openWebPage(SettingPrefs.get().setting.agreement)
            }
        }

        val feedbackView = findViewById<RelativeLayout>(R.id.rl_feedback)
        feedbackView.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - feedbackView.lastClickTime > 800L || feedbackView is Checkable) {
                feedbackView.lastClickTime = currentTimeMillis
                val intent = Intent(this@CameraSettingActivity, FeedbackActivity::class.java)
                this@CameraSettingActivity.startActivity(intent)
            }
        }
    }

    private fun openWebPage(url: String) {
        val intent = Intent(this, DaMaiWebActivity::class.java)
        // DaMaiWebActivity reads the address back under this same "web_url" key.
        intent.putExtra("web_url", url)
        startActivity(intent)
    }

    /**
     * A singleton with no activity reference; every toggle is written straight to CameraPrefs.
     */
    private object SwitchChangeListener : SwitchButton.OnCheckedChangeListener {
        override fun onCheckedChanged(view: SwitchButton?, isChecked: Boolean) {
            CameraPrefs.isSwitchOn = isChecked
        }
    }
}
