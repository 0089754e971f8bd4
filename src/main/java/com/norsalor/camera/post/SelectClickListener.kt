/*
 * Opens the activity's image picker on a throttled click. Taps closer together than intervalMillis
 * are dropped, unless the target is Checkable. The actual pick and the result handling live in the
 * activity.
 */
package com.norsalor.camera.post

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.view.View
import android.widget.Button
import android.widget.Checkable

class SelectClickListener(
    private val targetView: View,
    private val intervalMillis: Long,
    private val activity: VideoPostPreviewActivity
) : View.OnClickListener {
    override fun onClick(view: View) {
        val now = System.currentTimeMillis()
        val lastTime = targetView.lastClickTime
        if (now - lastTime > intervalMillis || targetView is Checkable) {
            // Records the time before opening the picker, so a fast double tap opens only one
            // picker.
            targetView.lastClickTime = now
            (targetView as Button).apply {
                activity.openPicker()
            }
        }
    }

}
