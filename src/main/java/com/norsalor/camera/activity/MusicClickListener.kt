package com.norsalor.camera.activity

import android.view.View
import android.widget.Checkable
import app.util.CommonUtils
import app.util.TrackingState
import app.ext.view.click.ClickUtils
import com.norsalor.camera.R
import com.norsalor.camera.view.MusicDialog

/**
 * Opens the music picker, debounced like the other buttons.
 */
class MusicClickListener(val clickView: View, val clickTime: Long , val activity: AfterRecordActivity): View.OnClickListener {
    override fun onClick(v: View?) {
        val current = System.currentTimeMillis()
        if (current - ClickUtils.getLastClickTime(clickView) > clickTime || clickView is Checkable) {
            ClickUtils.setLastClickTime(clickView, current)
            // Music needs the prepared video player, which is passed into the dialog.
            if (activity.videoPlayer == null) {
                CommonUtils.showToast("视频并未播放,无法选择音乐")
            } else {
                TrackingState.tracker.trackEvent(activity , "videoConfirmPage_click_music")
                // The existing dialog is reused, so its selection is kept. A new one is built only
                // if there is none yet or its playlist is empty.
                if (activity.musicDialog == null || activity.musicDialog!!.isPlaylistEmpty()) {
                    activity.musicDialog = MusicDialog(
                        activity,
                        activity.musicPlayer,
                        activity.mergeMusic,
                        activity.videoPlayer!!
                    )
                }
                d.n.b.a.a_2(activity)
                    .f(activity.findViewById(R.id.music_dialog_pos_view))
                    .q(d.n.b.d.d_2.Top)
                    .k(false)
                    .e(activity.musicDialog)
                    .C()
            }

        }
    }
}
