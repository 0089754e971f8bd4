package com.norsalor.camera.activity

import android.view.View
import android.widget.Checkable
import app.ext.view.click.ClickUtils

/**
 * Same debounce as the discard button, then starts the save.
 */
class SaveClickListener(val clickView: View, val clickTime: Long , val activity:AfterRecordActivity): View.OnClickListener {
    override fun onClick(v: View?) {
        val current = System.currentTimeMillis()
        if (current - ClickUtils.getLastClickTime(clickView) > clickTime || clickView is Checkable) {
            ClickUtils.setLastClickTime(clickView, current)
            // Stops the music preview before the merge starts.
            if (activity.musicPlayer.isPlaying){
                activity.musicPlayer.pause()
            }
            activity.startSave()
        }
    }
}
