/*
 * Opens the camera settings screen from the main activity's popup. Taps on target within interval
 * milliseconds of its last accepted tap are ignored, unless target is Checkable.
 */
package com.norsalor.camera.main

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.content.Intent
import android.view.View
import android.widget.Checkable
import com.norsalor.camera.activity.CameraSettingActivity

class CameraSettingClickListener(private val target: View, private val interval: Long, private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val currentTimeMillis = System.currentTimeMillis()
        if (currentTimeMillis - target.lastClickTime > interval || target is Checkable) {
            target.lastClickTime = currentTimeMillis

            // The popup is closed before the settings screen starts, and the settings result
            // returns under request code 19.
            activity.popupWindow.dismiss()
            val intent: Intent = Intent(activity, CameraSettingActivity::class.java)
            activity.startActivityForResult(
                intent,
                19
            )
        }
    }
}
