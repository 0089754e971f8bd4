/*
 * Debounced handler that shares the preview bitmap, accepting a click only after delay
 * milliseconds since the last accepted one on target, or always when target is Checkable.
 */
package com.norsalor.camera

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.view.View
import android.widget.Checkable
import com.norsalor.camera.util.PermissionHelper

class ShareClickListener(
    private val target: View,
    private val delay: Long,
    private val activity: AfterTakePhotoActivity
) : View.OnClickListener {
    override fun onClick(v: View) {
        val currentTimeMillis = System.currentTimeMillis()
        // Ignore repeated clicks within the delay window
        if (currentTimeMillis - target.lastClickTime > delay || target is Checkable) {
            target.lastClickTime = currentTimeMillis
            // The bitmap is asserted non-null; captured is tried first, then fallback.
            PermissionHelper.shareBitmap(activity, activity.resolveDisplayBitmap()!!)
        }
    }
}
