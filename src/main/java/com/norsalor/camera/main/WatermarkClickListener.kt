/*
 * Opens WatermarkDialog with the activity's watermark view model on a throttled tap. Taps on the
 * same target within interval milliseconds of its last accepted one are dropped, unless target is
 * Checkable.
 */
package com.norsalor.camera.main

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.view.View
import android.widget.Checkable
import android.widget.LinearLayout
import com.norsalor.camera.watermask.WatermarkDialog

class WatermarkClickListener(private val target: View, private val interval: Long, private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val currentTimeMillis = System.currentTimeMillis()
        if (currentTimeMillis - target.lastClickTime > interval || target is Checkable) {
            target.lastClickTime = currentTimeMillis

            WatermarkDialog.open(activity, activity.watermarkVM)
        }
    }
}
