/*
 * Runs the close button's tap: it ignores taps within interval ms of the last one, unless the view
 * is Checkable, and then tells the dialog's listener about the cancel and dismisses the dialog.
 */
package com.norsalor.camera.poster

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.view.View
import android.widget.Checkable
import android.widget.ImageView


class CloseClickListener(
    private val target: View,
    private val interval: Long,
    private val dialog: PostAlbumPicDialog
) : View.OnClickListener {
    override fun onClick(v: View) {
        val currentClickTime = System.currentTimeMillis()
        //两次点击间隔大于规定间隔或者View是Checkable的则进行点击事件
        if (currentClickTime - target.lastClickTime > interval || target is Checkable) {
            target.lastClickTime = currentClickTime
            (target as ImageView)
            dialog.listener?.onCancel()
            // Cleared before dismissing, so the dialog's onDismiss does not report a second
            // cancel.
            dialog.listener = null
            dialog.dismissAllowingStateLoss()
        }
    }
}
