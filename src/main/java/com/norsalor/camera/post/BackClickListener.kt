/*
 * Closes the preview activity when the back view is clicked, ignoring repeat clicks. Clicks are
 * throttled by the per-view lastClickTime: with an 800 ms interval, a click at 1500 after one at
 * 1000 is dropped, and one at 1900 passes.
 */
package com.norsalor.camera.post

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.view.View
import android.widget.Checkable
import android.widget.ImageView

class BackClickListener(
    private val targetView: View,
    private val intervalMillis: Long,
    private val activity: VideoPostPreviewActivity
) : View.OnClickListener {
    override fun onClick(view: View) {
        val now = System.currentTimeMillis()
        val lastTime = targetView.lastClickTime
        // A Checkable target skips the interval check. The comparison is strict, so a click
        // exactly one interval later is still dropped.
        if (now - lastTime > intervalMillis || targetView is Checkable) {
            targetView.lastClickTime = now
            (targetView as ImageView).apply {
                activity.finish()
            }

        }
    }

}
