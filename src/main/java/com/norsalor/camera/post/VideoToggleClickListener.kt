/*
 * Plays or pauses the preview video on a throttled click and keeps the pause icon in step. The
 * video view and the icon are looked up by id on the activity, not through targetView. Any
 * exception during the toggle is caught and printed.
 */
package com.norsalor.camera.post

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import android.widget.VideoView
import com.norsalor.camera.R

class VideoToggleClickListener(
    private val targetView: View,
    private val intervalMillis: Long,
    private val activity: VideoPostPreviewActivity
) : View.OnClickListener {
    override fun onClick(view: View) {
        val now = System.currentTimeMillis()
        val lastTime = targetView.lastClickTime
        // With a 500 ms interval, a tap at 1300 after one at 1000 is dropped.
        if (now - lastTime > intervalMillis || targetView is Checkable) {
            targetView.lastClickTime = now
            (targetView as VideoView).apply {
                try {
                    // While playing, a tap pauses the video and shows the pause icon.
                    if (activity.findViewById<VideoView>(R.id.video_view).isPlaying) {
                        activity.findViewById<VideoView>(R.id.video_view).pause()
                        activity.findViewById<ImageView>(R.id.iv_video_pause).visibility = View.VISIBLE
                    } else {
                        // 播放结束重置
                        if (activity.findViewById<VideoView>(R.id.video_view).currentPosition == activity.findViewById<VideoView>(
                                R.id.video_view).duration) {
                            // A finished video has its position equal to its duration, so it seeks
                            // to 0 and the next start plays from the beginning.
                            activity.findViewById<VideoView>(R.id.video_view).seekTo(0)
                        }
                        // Otherwise playback resumes from the current position and the pause icon
                        // is hidden.
                        activity.findViewById<VideoView>(R.id.video_view).start()
                        activity.findViewById<ImageView>(R.id.iv_video_pause).visibility = View.INVISIBLE
                    }
                } catch (e: Exception) {
                    // Errors from the video view calls are only printed, so the click has no
                    // effect and the activity keeps running.
                    e.printStackTrace()
                }
            }
        }
    }

}
