/*
 * Debounced handler that starts saveToAlbum, accepting a click only when more than delay
 * milliseconds passed since the last accepted one on target, or when target is Checkable.
 */
package com.norsalor.camera

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.view.View
import android.widget.Checkable

class SaveClickListener(
    private val target: View,
    private val delay: Long,
    private val activity: AfterTakePhotoActivity
) :
    View.OnClickListener {
    override fun onClick(v: View) {
        val currentTimeMillis = System.currentTimeMillis()
        // Ignore repeated clicks within the delay window
        if (currentTimeMillis - target.lastClickTime > delay || target is Checkable) {
            target.lastClickTime = currentTimeMillis
            activity.saveToAlbum()
        }
    }
}
