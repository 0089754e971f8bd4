/*
 * Opens the music picker above the anchor view music_dialog_pos_view. Taps within clickTime ms of
 * the last accepted one are dropped, and so are taps before any clip has been prepared. It builds
 * a MusicDialog that shares the activity's musicPlayer, mergeMusic and video player.
 */
package com.norsalor.camera.activity

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.view.View
import android.widget.Checkable
import app.util.CommonUtils
import app.util.TrackingState
import com.norsalor.camera.R
import com.norsalor.camera.view.MusicDialog
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupPosition

class MusicClickListener(val clickView: View, val clickTime: Long , val activity: AfterRecordActivity): View.OnClickListener {
    override fun onClick(v: View?) {
        val current = System.currentTimeMillis()
        if (current - clickView.lastClickTime > clickTime || clickView is Checkable) {
            clickView.lastClickTime = current
            // The dialog needs the video's MediaPlayer, which only exists after the first clip is
            // prepared.
            if (activity.videoPlayer == null) {
                CommonUtils.logMessage("视频并未播放,无法选择音乐")
            } else {
                TrackingState.trackEvent(activity , "videoConfirmPage_click_music")
                // The existing dialog is reused, keeping its state, unless its playlist is empty,
                // which causes a rebuild.
                if (activity.musicDialog == null || activity.musicDialog!!.isPlaylistEmpty()) {
                    activity.musicDialog = MusicDialog(
                        activity,
                        activity.musicPlayer,
                        activity.mergeMusic,
                        activity.videoPlayer!!
                    )
                }
                XPopup.Builder(activity)
                    .atView(activity.findViewById(R.id.music_dialog_pos_view))
                    .popupPosition(PopupPosition.Top)
                    .hasShadowBg(false)
                    .asCustom(activity.musicDialog)
                    .show()
            }

        }
    }
}
