/*
 * Handles the save tap: it drops taps within clickTime ms of the last accepted one, pauses the
 * music preview, and hands over to startSave, which blocks repeat merges.
 */
package com.norsalor.camera.activity

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.view.View
import android.widget.Checkable

class SaveClickListener(val clickView: View, val clickTime: Long , val activity:AfterRecordActivity): View.OnClickListener {
    override fun onClick(v: View?) {
        val current = System.currentTimeMillis()
        if (current - clickView.lastClickTime > clickTime || clickView is Checkable) {
            clickView.lastClickTime = current
            // Stops the preview so it does not keep playing during the merge.
            if (activity.musicPlayer.isPlaying){
                activity.musicPlayer.pause()
            }
            activity.startSave()
        }
    }
}
