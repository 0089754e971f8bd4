package com.norsalor.camera.album

import android.view.View
import android.widget.Checkable
import android.widget.TextView
import ext.click.ClickUtils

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
        // Same 800 ms per-view debounce. Beyond that, sendVerifyCode keeps the view unclickable
        // until the countdown ends or the request fails.
        if (currentTime - ClickUtils.getLastClickTime(targetView) > delayTime
            || targetView is Checkable) {
            ClickUtils.setLastClickTime(targetView, currentTime)
            targetView as TextView
            activity.sendVerifyCode()
        }
    }
}
