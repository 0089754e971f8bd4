/*
 * Calls hideBuildPicHint on the main activity for an accepted tap. Taps that come within interval
 * milliseconds of the previous accepted one on the same target are dropped, unless target is
 * Checkable.
 */
package com.norsalor.camera.main

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.view.View
import android.widget.Checkable
import android.widget.ImageView

class ImageClickListener(private val target: View, private val interval: Long, private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val currentTimeMillis = System.currentTimeMillis()
        if (currentTimeMillis - target.lastClickTime > interval || target is Checkable) {
            target.lastClickTime = currentTimeMillis

            activity.hideBuildPicHint()
        }
    }
}
