/*
 * Closes WeChatLoginActivity when its back icon is tapped, with the same debounce as the other
 * login listeners.
 */
package com.norsalor.camera.login

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.view.View
import android.widget.Checkable
import android.widget.ImageView

class WeChatBackClickListener(private val clickedView: View, private val debounceTime: Long, private val activity: WeChatLoginActivity) : View.OnClickListener {

    /**
     * 点击返回键
     * @param v
     */
    override fun onClick(v: View) {
        val currentClickTime = System.currentTimeMillis()
        val lastClickTime: Long = clickedView.lastClickTime
        if ((currentClickTime - lastClickTime) > debounceTime || clickedView is Checkable) {
            clickedView.lastClickTime = currentClickTime
            val ivBack = clickedView as ImageView
            // No result is set here; this icon belongs to the screen that is shown only when
            // key_need_return is false.
            activity.finish()
        }
    }
}
