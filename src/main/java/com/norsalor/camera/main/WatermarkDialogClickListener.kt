/*
 * Follows the same path as WatermarkClickListener: an accepted tap opens WatermarkDialog with
 * activity.watermarkVM. The interval check reads and writes target.lastClickTime, not that of the
 * clicked view v.
 */
package com.norsalor.camera.main

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.view.View
import android.widget.Checkable
import com.norsalor.camera.watermask.WatermarkDialog

class WatermarkDialogClickListener(private val target: View, private val interval: Long, private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val currentTimeMillis = System.currentTimeMillis()
        if (currentTimeMillis - target.lastClickTime > interval || target is Checkable) {
            target.lastClickTime = currentTimeMillis

            WatermarkDialog.open(activity, activity.watermarkVM)
        }
    }
}
