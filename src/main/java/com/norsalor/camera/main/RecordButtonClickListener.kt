/*
 * Removes the media object's current part on a throttled tap and redraws the recordBtn2 progress.
 * It reports state 4 to the activity once no current part remains.
 */
package com.norsalor.camera.main

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.view.View
import android.widget.Checkable
import com.norsalor.camera.R
import com.norsalor.camera.view.AProgressView

class RecordButtonClickListener(private val target: View, private val interval: Long, private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val currentTimeMillis = System.currentTimeMillis()
        if (currentTimeMillis - target.lastClickTime > interval || target is Checkable) {
            target.lastClickTime = currentTimeMillis

            if (activity.mediaObject.currentPart != null) {
                // currentPart is read again after the removal, and the state changes only if it is
                // now null. While other parts remain, the state is left unchanged.
                activity.mediaObject.removePart(activity.mediaObject.currentPart, true)
                (activity.findViewById<View?>(R.id.recordBtn2) as AProgressView).updateProgress()
                if (activity.mediaObject.currentPart == null) {
                    activity.onRecordStateChanged(4)
                }
            } else {
                (activity.findViewById<View?>(R.id.recordBtn2) as AProgressView).updateProgress()
                // With nothing to remove, the progress is still redrawn and state 4 is still
                // reported.
                activity.onRecordStateChanged(4)
            }
        }
    }
}
