/*
 * Starts WeChat authorization when the login button is tapped, debounced so that quick repeat taps
 * do not start a second request.
 */
package com.norsalor.camera.login

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.view.View
import android.widget.Button
import android.widget.Checkable
import com.umeng.socialize.bean.SHARE_MEDIA

class WeChatLoginClickListener(private val clickedView: View, private val debounceTime: Long, private val activity: WeChatLoginActivity) : View.OnClickListener {
    /**
     * 处理微信登录按钮点击事件
     */
    override fun onClick(v: View) {
        val currentClickTime = System.currentTimeMillis()
        val lastClickTime: Long = clickedView.lastClickTime
        if ((currentClickTime - lastClickTime) > debounceTime || clickedView is Checkable) {
            clickedView.lastClickTime = currentClickTime
            val btnWeChatLogin = clickedView as Button
            // Uses the activity's share API and authListener, so the outcome flows into the
            // activity's login handling. mShareApi has already been set by initShareSdk in
            // onCreate.
            activity.mShareApi.getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, activity.authListener)
        }
    }
}
