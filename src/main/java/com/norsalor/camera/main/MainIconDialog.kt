/*
 * Shows a bottom popup for a shoot-page icon entry, with a background image, an action button and
 * either a still image preview or a playable video taken from a ShootPageIconBean. show() logs a
 * tracking event and builds the popup through XPopup with drag off and destroy-on-dismiss.
 * onCreate loads all media under a loading dialog, and any image or video load failure closes both
 * the loading dialog and the popup. It then wires the video tap to toggle playback, the button to
 * act on bean.category, and close to dismiss. videoPrepared, set only by the video's prepared
 * listener, is the one piece of state shared between loading and the tap handler.
 */
package com.norsalor.camera.main

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import android.widget.VideoView

import com.norsalor.camera.App
import com.norsalor.camera.R
import com.norsalor.camera.activity.DaMaiWebActivity
import com.norsalor.camera.database.WaterGroup
import com.norsalor.camera.net.bean.ShootPageIconBean
import com.norsalor.camera.watermask.WaterMarkVM
import com.norsalor.camera.watermask.WatermarkDialog
import com.google.gson.Gson
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition

import app.util.CommonUtils
import app.util.LoadingDialogManager
import app.util.TrackingState

class MainIconDialog(context: Context, private val bean: ShootPageIconBean, private val waterMarkVM: WaterMarkVM) :
    BottomPopupView(context) {
    /**
     * Stays false in image mode and until the video is prepared, so taps on the video view do
     * nothing before the player can take play, pause or seek calls.
     */
    private var videoPrepared = false

    companion object {
        /**
         * Because the popup is destroyed on dismiss, each call builds a fresh dialog and reruns
         * onCreate with its loading dialog and media requests.
         */
        fun show(context: Context, bean: ShootPageIconBean, waterMarkVM: WaterMarkVM) {
            TrackingState.trackEvent(
                context, "shootpage_click_icon", mapOf("daMaiId" to "${bean.id}-")
            )
            XPopup.Builder(context).enableDrag(false)
                .isDestroyOnDismiss(true)
                .asCustom(MainIconDialog(context, bean, waterMarkVM)).show()
        }
    }


    override fun onCreate() {
        super.onCreate()
        // The white placeholder fills the background until the remote image arrives.
        Glide.with(this@MainIconDialog).load(bean.bg_image)
            .placeholder(ColorDrawable(Color.WHITE))
            .into(findViewById<ImageView>(R.id.iv_bg))
        Glide.with(this@MainIconDialog).load(bean.btn_image)
            .into(findViewById<ImageView>(R.id.iv_btn))
        // Shown for both branches. It is dismissed on image success or failure, or when the video
        // is prepared or fails.
        LoadingDialogManager.showLoading(
            context, text = if (bean.isImage()) "图片加载中" else "视频加载中"
        )
        if (bean.isImage()) {
            val videoView = findViewById<VideoView>(R.id.video_view)
            // INVISIBLE keeps the video view's layout space, and its click listener is still set
            // below but returns early because videoPrepared never becomes true here.
            videoView.visibility = View.INVISIBLE
            Glide.with(this@MainIconDialog)
                .load(bean.path)
                .addListener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>,
                        isFirstResource: Boolean
                    ): Boolean {
                        LoadingDialogManager.dismissLoading()
                        CommonUtils.logMessage("加载失败")
                        dismiss()
                        // Returning false leaves the failure to Glide's normal handling on the
                        // target after the popup is already dismissed.
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable>,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        LoadingDialogManager.dismissLoading()
                        // Returning false lets Glide still put the drawable into iv_preview; the
                        // listener only ends the loading dialog.
                        return false
                    }

                }).into(findViewById<ImageView>(R.id.iv_preview))
        } else {
            // The first frame becomes the video view's background so something shows before
            // playback; it is made transparent once rendering starts.
            Glide.with(this@MainIconDialog)
                .load(bean.first_frame)
                .into(object : SimpleTarget<Drawable>() {
                    override fun onResourceReady(
                        resource: Drawable,
                        transition: Transition<in Drawable>?
                    ) {
                        findViewById<VideoView>(R.id.video_view).background = resource
                    }
                })
            val videoView = findViewById<VideoView>(R.id.video_view)
            // The player gets the URL returned by getProxyUrl for bean.path, not bean.path itself.
            videoView.setVideoPath(App.sdkInstance.getProxyUrl(bean.path))
            videoView.setOnErrorListener { _, _, _ ->
                LoadingDialogManager.dismissLoading()
                CommonUtils.logMessage("加载失败")
                dismiss()
                // Returning true marks the error handled, so VideoView shows no error dialog of
                // its own and the completion listener is not called.
                true
            }
            videoView.setOnPreparedListener {
                LoadingDialogManager.dismissLoading()
                videoPrepared = true
                findViewById<VideoView>(R.id.video_view).start()
                findViewById<ImageView>(R.id.iv_video_pause).visibility = View.INVISIBLE
                // Registered only after preparation; on the first rendered frame the thumbnail
                // background is cleared so it no longer covers the video.
                videoView.setOnInfoListener { _, what, _ ->
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        findViewById<VideoView>(R.id.video_view).setBackgroundColor(
                            Color.parseColor("#00000000")
                        )
                    }
                    true
                }
            }
            videoView.setOnCompletionListener {
                // Shows the pause icon at the end; the next tap then finds the position at the end
                // and rewinds.
                findViewById<ImageView>(R.id.iv_video_pause).visibility = View.VISIBLE
            }
        }
        val videoView = findViewById<VideoView>(R.id.video_view)
        videoView.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // Ignore repeated clicks within the interval; checkable views always pass
            if (currentTimeMillis - videoView.lastClickTime > 500L || videoView is Checkable) {
                videoView.lastClickTime = currentTimeMillis
                if (!videoPrepared) return@setOnClickListener
                try {
                    if (findViewById<VideoView>(R.id.video_view).isPlaying) {
                        findViewById<VideoView>(R.id.video_view).pause()
                        findViewById<ImageView>(R.id.iv_video_pause).visibility = View.VISIBLE
                    } else {
                        // If the position equals the duration, for example 10000 ms of a 10000 ms
                        // clip after completion, seekTo(0) makes start() replay from the beginning
                        // instead of from the end.
                        if (findViewById<VideoView>(R.id.video_view).currentPosition == findViewById<VideoView>(
                                R.id.video_view
                            ).duration
                        ) {
                            findViewById<VideoView>(R.id.video_view).seekTo(0)
                        }
                        findViewById<VideoView>(R.id.video_view).start()
                        findViewById<ImageView>(R.id.iv_video_pause).visibility = View.INVISIBLE
                    }
                } catch (e: Exception) {
                    // Player errors during a tap are printed and ignored, leaving the view and
                    // icon as they were.
                    e.printStackTrace()
                }
            }
        }
        val btnView = findViewById<ImageView>(R.id.iv_btn)
        btnView.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // Button and close use an 800 ms guard against repeated taps, longer than the 500 ms
            // used on the video.
            if (currentTimeMillis - btnView.lastClickTime > 800L || btnView is Checkable) {
                btnView.lastClickTime = currentTimeMillis
                TrackingState.trackEvent(
                    context, "shootpage_icon_click_button", mapOf("daMaiId" to "${bean.id}-")
                )
                // 1: watermark group, 4: web page, 5: mini program
                when (bean.category) {
                    1 -> {
                        // ext_json is read as a WaterGroup, and the watermark selection is reset
                        // before the group is applied through the view model.
                        val waterGroup = Gson().fromJson<WaterGroup>(bean.ext_json, WaterGroup::class.java)
                        WatermarkDialog.selection.reset()
                        waterMarkVM.applyWaterGroup(waterGroup)
                    }

                    4 -> {
                        bean.getWebExtBean().let {
                            DaMaiWebActivity.launch(context, it.url, it.title)
                        }
                    }

                    5 -> {
                        CommonUtils.launchMiniProgram(bean.getWXMINExtBean().path)
                    }
                }
                // Runs for every category, so categories other than 1, 4 and 5 just close the
                // popup after the tracking event.
                dismiss()
            }
        }
        val closeView = findViewById<ImageView>(R.id.iv_close)
        closeView.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - closeView.lastClickTime > 800L || closeView is Checkable) {
                closeView.lastClickTime = currentTimeMillis
                dismiss()
            }
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_home_icon
    }
}
