/*
 * Opens the privacy policy from the login screen in DaMaiWebActivity; it is the
 * WeChatLoginActivity counterpart of PrivacyPolicyClickListener.
 */
package com.norsalor.camera.login

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.view.View
import android.widget.Checkable
import android.widget.TextView
import com.norsalor.camera.activity.DaMaiWebActivity
import app.settings.AppConfigStore

class WeChatPrivacyClickListener(private val clickedView: View, private val debounceTime: Long, private val activity: WeChatLoginActivity) : View.OnClickListener {
    override fun onClick(v: View) {

        val currentClickTime = System.currentTimeMillis()
        val lastClickTime: Long = clickedView.lastClickTime
        // With 800 ms, an accepted tap at 2000 ms followed by one at 2700 ms (700 ms) is ignored
        // and leaves the stored time alone. A tap at 2900 ms (900 ms) then opens the page.
        if ((currentClickTime - lastClickTime) > debounceTime || clickedView is Checkable) {
            clickedView.lastClickTime = currentClickTime
            val tvPrivacyPolicy = clickedView as TextView
            //隐私政策
            DaMaiWebActivity.launch(activity,AppConfigStore.getConfigDetail().setting.private_policy,"隐私政策")
        }
    }
}
