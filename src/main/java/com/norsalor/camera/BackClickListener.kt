/*
 * Finishes the photo-review activity on click, ignoring clicks within delay milliseconds of the
 * last accepted one on target, unless target is Checkable.
 */
package com.norsalor.camera

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.view.View
import android.widget.Checkable

class BackClickListener(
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
            activity.finish()
        }
    }
}
