package com.norsalor.camera.login

import android.view.View
import android.widget.Checkable
import android.widget.TextView
import com.norsalor.camera.activity.DaMaiWebActivity
import com.norsalor.camera.sp.AppConfigHolder
import com.ralnevia.base.kotlin_ext.getLastClickTime
import com.ralnevia.base.kotlin_ext.setLastClickTime

class WeChatPrivacyClickListener(private val clickedView: View, private val debounceTime: Long, private val activity: WeChatLoginActivity) : View.OnClickListener {
    override fun onClick(v: View) {

        val currentClickTime = System.currentTimeMillis()
        val lastClickTime: Long = clickedView.getLastClickTime()
        // Taps within debounceTime of the last accepted one are dropped, so one page opens per
        // burst.
        if ((currentClickTime - lastClickTime) > debounceTime || clickedView is Checkable) {
            clickedView.setLastClickTime(currentClickTime)
            val tvPrivacyPolicy = clickedView as TextView
            //隐私政策
            DaMaiWebActivity.start(activity,AppConfigHolder.getAppConfig().setting.private_policy,"隐私政策")
        }
    }
}
