/*
 * Requests a new code through the activity's sendVerifyCode when clicked, dropping clicks within
 * delayTime (800 ms by default) of the last accepted one unless the view is Checkable.
 */
package com.norsalor.camera.album

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.view.View
import android.widget.Checkable

/**
 * 获取验证码点击事件监听器
 */
class GetVerifyClickListener(
    target: View,
    private val delayTime: Long = 800L,
    private val activity: CancelUserActivity,
) : View.OnClickListener {

    private val targetView: View = target

    override fun onClick(v: View?) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - targetView.lastClickTime > delayTime
            || targetView is Checkable) {
            targetView.lastClickTime = currentTime
            activity.sendVerifyCode()
        }
    }
}
