/*
 * Closes the given activity when the back view is clicked, ignoring repeat clicks within 800 ms of
 * the last accepted one unless the view is Checkable.
 */
package com.norsalor.camera.album

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.view.View
import android.widget.Checkable

class BackClickListener(view: View,
    private val activity: CancelUserActivity) : View.OnClickListener {
    private val target = view
    private val delayTime: Long = 800

    override fun onClick(v: View?) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - target.lastClickTime > delayTime
            || target is Checkable) {
            target.lastClickTime = currentTime
            activity.finish()

        }
    }
}
