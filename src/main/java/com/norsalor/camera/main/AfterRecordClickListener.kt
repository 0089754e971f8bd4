/*
 * Opens the post-recording screen from the main camera activity, but only once something has been
 * recorded. A tap is accepted only when more than interval milliseconds have passed since target's
 * last accepted tap, or when target is Checkable. An accepted tap either starts
 * AfterRecordActivity with the media object and the current scale value, or logs a message when
 * there is no current part.
 */
package com.norsalor.camera.main

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.content.Intent
import android.view.View
import android.widget.Checkable
import app.util.CommonUtils
import com.norsalor.camera.activity.AfterRecordActivity
import com.norsalor.camera.vms.CameraRadioViewModel

class AfterRecordClickListener(private val target: View, private val interval: Long, private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val currentTimeMillis = System.currentTimeMillis()
        // Example with interval 500: a tap accepted at 1000 means a tap at 1300 is dropped (300 is
        // not above 500), and a tap at 1600 passes.
        if (currentTimeMillis - target.lastClickTime > interval || target is Checkable) {
            target.lastClickTime = currentTimeMillis

            if (activity.mediaObject.currentPart != null) {
                val intent: Intent = Intent(activity, AfterRecordActivity::class.java)
                intent.putExtra("data", activity.mediaObject)
                intent.putExtra(
                    "radio",
                    CameraRadioViewModel.scaleValue
                )
                // The result comes back to MainActivity under request code 777.
                activity.startActivityForResult(
                    intent,
                    777
                )
            } else {
                CommonUtils.logMessage("请先录制视频")
            }
        }
    }
}
