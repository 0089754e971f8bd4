package com.norsalor.camera.main

import android.view.View
import android.widget.Checkable
import android.widget.LinearLayout
import com.norsalor.camera.watermask.WatermarkDialog
import ext.view.click.ClickUtils

/**
 * Does the same as WatermarkDialogClickListener: opens the watermark dialog with the activity's
 * watermarkVM.
 */
class WatermarkClickListener(private val target: View, private val interval: Long, private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val currentTimeMillis = System.currentTimeMillis()
        if (currentTimeMillis - ClickUtils.getLastClickTime(target) > interval || target is Checkable) {
            ClickUtils.setLastClickTime(target, currentTimeMillis)

            // Throws ClassCastException when target is not a LinearLayout.
            target as LinearLayout
            WatermarkDialog.open(activity, activity.watermarkVM)
        }
    }
}
