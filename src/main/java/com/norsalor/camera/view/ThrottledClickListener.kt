/*
 * Click listener that dismisses a MusicDialog and ignores clicks within interval ms of the last
 * accepted click, which is stored in target's lastClickTime.
 */
package com.norsalor.camera.view

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.view.View
import android.widget.Checkable
import android.widget.ImageView

class ThrottledClickListener(private val target: View, private val interval: Long, private val dialog: MusicDialog) : View.OnClickListener {

    override fun onClick(view: View?) {
        val nowTime = System.currentTimeMillis()
        // 判断是否超过设定的节流时间 或者 是否为点击开关
        if (nowTime - target.lastClickTime > interval || target is Checkable) {
            target.lastClickTime = nowTime
            (target as ImageView).apply {
               dialog.dismiss()
            }
        }
    }
}
