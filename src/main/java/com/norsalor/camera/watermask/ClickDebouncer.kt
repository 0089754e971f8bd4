/*
 * Throttles taps on a view: each click compares the current time with the time stored on the
 * target, and only when enough time has passed (or the target is Checkable) records the new time
 * and dismisses the dialog.
 */
package com.norsalor.camera.watermask

import com.ralnevia.base.kotlin_ext.lastClickTime


// 防抖点击：距上次点击超过间隔（或目标可勾选）时才关闭弹窗
class ClickDebouncer(
    private val target: android.view.View,
    private val intervalMillis: Long,
    private val dialog: WatermarkMoreDialog
) : android.view.View.OnClickListener {
    override fun onClick(v: android.view.View) {
        val currentTime = System.currentTimeMillis()
        val lastClickTime = target.lastClickTime
        if (currentTime - lastClickTime > intervalMillis || target is android.widget.Checkable) {
            target.lastClickTime = currentTime
            dialog.dismiss()
        }
    }
}
