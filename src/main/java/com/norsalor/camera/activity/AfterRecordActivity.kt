/*
 * Previews a recording made of several clips and saves it as one video, optionally with music and
 * an upload to the album. onCreate wires the VideoView listeners, reads the MediaObject from the
 * intent, sizes the view and loads the first clip; the completion listener then cycles through the
 * clips without end. startSave checks login when syncing is on, then VideoUtils.mergeVideo merges,
 * ApiManager may upload, and every outcome finishes the activity. videoPlayer, musicPlayer,
 * mergeMusic and musicDialog are shared with the click listener classes.
 */
package com.norsalor.camera.activity

import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.VideoView
import app.net.api.ApiManager
import app.settings.CameraSettings
import app.settings.TokenManager
import app.util.CommonUtils
import app.util.DisplayUtils
import app.util.LoadingDialogManager
import app.util.TrackingState
import app.util.VideoUtils
import com.norsalor.camera.App
import com.norsalor.camera.R
import com.norsalor.camera.album.PhotoCollectionActivity
import com.norsalor.camera.base.BaseActivity
import com.norsalor.camera.beans.MediaObject
import com.norsalor.camera.login.LoginHintDialog
import com.norsalor.camera.net.bean.BaseResponseBean
import com.norsalor.camera.net.bean.Upload2AlbumBean
import com.norsalor.camera.view.MergeMusicBean
import com.norsalor.camera.view.MusicDialog
import com.norsalor.camera.vms.CameraRadioViewModel

class AfterRecordActivity : BaseActivity() {
    /**
     * Holds the clips; loadMediaData finishes the activity when it is null or empty, and the later
     * non-null assertions rely on that check.
     */
    private var mediaObject: MediaObject? = null
    //当前视频索引
    private var videoIndex = 0
    //合成完成后是否进入相册
    private var openAlbumAfterSave = false
    /**
     * Set when the login dialog opens; while it is true, startSave keeps playback instead of
     * stopping it, and onResume clears it and pauses the preview.
     */
    private var pauseOnResume = false
    /**
     * Built by MusicClickListener and reused until its playlist is empty.
     */
    var musicDialog: MusicDialog? = null
    /**
     * Set once a save starts and not cleared here, so repeated taps or dialog retries cannot start
     * a second merge.
     */
    private var merging = false
    /**
     * Captured from the VideoView's prepared and completion callbacks; it stays null until the
     * first clip is prepared, and MusicClickListener refuses to open until then.
     */
    var videoPlayer: MediaPlayer? = null
    //同步到相册
    private var uploadToAlbum = true
    /**
     * Width over height, so the view height is screen width divided by it.
     */
    private var videoRatio = 0.75f
    /**
     * Music picked in MusicDialog and passed to the merge; a non-empty url means music was chosen.
     */
    val mergeMusic = MergeMusicBean()
    /**
     * Previews the chosen music; it is paused in onPause and before saving, and released in
     * onDestroy.
     */
    val musicPlayer = MediaPlayer()


    /**
     * Back, save and music taps go through listeners that drop repeat taps within 800 ms.
     */
    private fun bindClicks() {
        var mView: View = findViewById<LinearLayout>(R.id.ll_share)
        mView.visibility = View.INVISIBLE
        mView = findViewById<LinearLayout>(R.id.ll_back)
        mView.setOnClickListener(DiscardClickListener(mView,800L,this))
        mView = findViewById<LinearLayout>(R.id.ll_upload_to_album)
        mView.setOnClickListener{
            // refreshUploadState also writes the choice to CameraSettings, so it persists.
            uploadToAlbum = !uploadToAlbum
            refreshUploadState()
        }

        mView = findViewById<FrameLayout>(R.id.fl_save)
        mView.setOnClickListener(SaveClickListener(mView,800L,this))

        mView = findViewById<LinearLayout>(R.id.ll_music)
        mView.setOnClickListener(MusicClickListener(mView,800L,this))
    }

    /**
     * Only the 9:16 and 1:1 ratios change the layout; any other value, or null, keeps it.
     */
    private fun applyAspectLayout() {
        when(CameraRadioViewModel.radioLiveData.value) {
            CameraRadioViewModel.AspectRatio.WH916 -> {
                val params = findViewById<LinearLayout>(R.id.ll_upload_to_album).layoutParams as ViewGroup.MarginLayoutParams
                params.bottomMargin = DisplayUtils.scaleByDensity(50)
                findViewById<ImageView>(R.id.iv_back).setImageDrawable(getDrawable(R.drawable.icon_out_to))
                findViewById<TextView>(R.id.tv_back).setTextColor(Color.WHITE)
                findViewById<TextView>(R.id.tv_music).setTextColor(Color.WHITE)
                findViewById<TextView>(R.id.tv_upload_to_album).setTextColor(Color.parseColor("#D7D7D7"))
            }
            CameraRadioViewModel.AspectRatio.WH11 -> {
                val params = findViewById<VideoView>(R.id.videoView).layoutParams as ViewGroup.MarginLayoutParams
                params.topMargin = DisplayUtils.scaleByDensity(112)
                findViewById<VideoView>(R.id.videoView).layoutParams = params
            }
            else -> {}
        }
    }

    /**
     * Syncs the check icon and label with uploadToAlbum and the login state, then stores the
     * choice.
     */
    private fun refreshUploadState() {
        if (uploadToAlbum) {
            findViewById<ImageView>(R.id.iv_check).setImageDrawable(getDrawable(R.drawable.icon_checked))
        } else {
            findViewById<ImageView>(R.id.iv_check).setImageDrawable(getDrawable(R.drawable.ic_item_unchecked))
        }

        val tVUploadToAlbum = findViewById<TextView>(R.id.tv_upload_to_album)
        tVUploadToAlbum.text = if (TokenManager.isLoggedIn()) "同步到小程序店铺" else "登录开启小程序店铺"
        CameraSettings.setSaveToAppAlbum(uploadToAlbum)
    }

    /**
     * A media-overlay surface sits above other media surfaces but behind the window, so the
     * controls drawn over the video stay visible.
     */
    private fun setupVideoView() {
        findViewById<VideoView>(R.id.videoView).setZOrderOnTop(false)
        findViewById<VideoView>(R.id.videoView).setZOrderMediaOverlay(true)

        // loadPart only sets a path, so each clip starts playing here once it is prepared.
        findViewById<VideoView>(R.id.videoView).setOnPreparedListener{ mp ->
           videoPlayer = mp
            videoPlayer?.start()
        }
        findViewById<VideoView>(R.id.videoView).setOnCompletionListener { mp ->
            videoPlayer = mp
            val obj = mediaObject ?: return@setOnCompletionListener
            // With listCount 3, finishing index 2 gives 3 == 2 + 1, so playback wraps to index 0;
            // otherwise the index advances by one.
            if (obj.listCount == videoIndex + 1) {
                // 当前条片段视频全部播放完毕，继续播放第一条
                videoIndex = 0
                this@AfterRecordActivity.loadPart(obj.mediaParts[videoIndex])
            } else {
                // 继续播放下一条
                videoIndex++
                this@AfterRecordActivity.loadPart(obj.mediaParts[videoIndex])
            }
        }

    }

    private fun loadMediaData() {
        mediaObject = intent.getSerializableExtra("data") as MediaObject?

        if (mediaObject?.mediaParts == null) {
            CommonUtils.logMessage("数据为空！")
            finish()
            return
        }else if (mediaObject!!.mediaParts.size == 0) {
            CommonUtils.logMessage("数据为空！")
            finish()
            return
        }
        applyAspectLayout()

        // Missing extra falls back to 0.75.
        videoRatio = intent.getFloatExtra("radio",0.75f)

        uploadToAlbum = CameraSettings.isSaveToAppAlbum

        val layoutParams = findViewById<VideoView>(R.id.videoView).layoutParams
        layoutParams.width = App.getScreenWidth()
        // With a 1080 px screen width and ratio 0.75, the height is 1080 / 0.75 = 1440 px.
        layoutParams.height = (App.getScreenWidth()/videoRatio).toInt()
        findViewById<VideoView>(R.id.videoView).layoutParams = layoutParams

        loadPart(mediaObject!!.mediaParts[videoIndex])
    }

    /**
     * Covers a merge failure and any upload outcome short of success; with success true the
     * message appends the saved-locally note. It returns RESULT_OK either way.
     */
    private fun showResultAndFinish(success: Boolean, msg: String = "") {
        val message = if (success) msg + ",已为您保存到本地" else "保存失败"
        runOnUiThread {
            LoadingDialogManager.dismissLoading()
            CommonUtils.logMessage(message)
            setResult(RESULT_OK)
            findViewById<VideoView>(R.id.videoView).stopPlayback()
            finish()
        }
    }

    /**
     * Full success path; it can open PhotoCollectionActivity before closing.
     */
    private fun stopMergeAndFinish() {
        runOnUiThread {
            findViewById<VideoView>(R.id.videoView).stopPlayback()
            LoadingDialogManager.dismissLoading()
            CommonUtils.logMessage("保存成功")
            setResult(RESULT_OK)
            if (openAlbumAfterSave) {
                startActivity(Intent(this, PhotoCollectionActivity::class.java))
            }
            finish()
        }
    }


    private fun loadPart(part: MediaObject.MediaPart) {
        findViewById<VideoView>(R.id.videoView).setVideoPath(part.mediaPath)
    }

    /**
     * Called by SaveClickListener and again from the login dialog callbacks.
     */
    fun startSave(){
        if (merging) {
            return
        }
        // The first dialog callback keeps syncing on and retries, which shows the dialog again if
        // still logged out; the second turns syncing off, stores that and retries a local-only
        // save.
        if (uploadToAlbum && !TokenManager.isLoggedIn()) {
            pauseOnResume = true
            LoginHintDialog({
                uploadToAlbum = true
                startSave()
            }, {
                pauseOnResume = false
                uploadToAlbum = false
                refreshUploadState()
                startSave()
            }).show(
                supportFragmentManager,
                LoginHintDialog::class.java.name
            )
            return
        }
        // Set before any long work starts, so a second call returns at the top.
        merging = true
        LoadingDialogManager.showLoading(this , "高清视频合成中")
        if (!pauseOnResume) {
            findViewById<VideoView>(R.id.videoView).stopPlayback()
        }
        // withMusic is sent as "true-" or "false-", depending on whether a music url is set.
        TrackingState.trackEvent(this , "videoConfirmPage_click_save" , mapOf("withMusic" to "${!mergeMusic.url.isNullOrEmpty()}-"))
        // Failure of the merge reports "save failed" through showResultAndFinish(false).
        VideoUtils.mergeVideo(this.mediaObject!!,mergeMusic, { mergeBean ->
            if (uploadToAlbum) {
                ApiManager.uploadVideo(mergeBean, { uploadVideoBean, uploadImageBean ->
                    val bean = Upload2AlbumBean(uploadVideoBean.path, "", mediaObject!!.findFirstWaterMaskConversion(), "video", uploadImageBean.path, "", uploadImageBean.width, uploadImageBean.height, uploadVideoBean.size, mergeBean.duration.toInt())
                    var result: BaseResponseBean? = null
                    try {
                        // Blocking call; any exception leaves result null, which falls through to
                        // the network message below.
                        result = ApiManager.apiService.uploadToAlbum(bean).execute().body()
                    } catch (ignore: Exception) {
                    }

                    // The comparison with true also treats a null result as failure.
                    if (result?.isSuccess == true) {
                        stopMergeAndFinish()
                    } else {
                        val msg = result?.msg ?: "请检查网络连接状态"
                        showResultAndFinish(true, msg)
                    }
                }, { msg -> showResultAndFinish(true, msg) })
            } else {
                // No sync requested, so the merge alone completes the save.
                stopMergeAndFinish()
            }
        }, { showResultAndFinish(false) })

    }

    /**
     * Order matters. The listeners are set before loadPart gives the view a path, and
     * refreshUploadState runs after loadMediaData so it shows the stored choice.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_after_record)
        setupVideoView()
        loadMediaData()
        bindClicks()
        refreshUploadState()
    }

    /**
     * Dismisses the loading dialog too, in case a save is still running when the activity goes
     * away.
     */
    override fun onDestroy() {
        super.onDestroy()
        musicPlayer.release()
        musicDialog?.dismiss()
        musicDialog = null
        videoPlayer = null
        LoadingDialogManager.dismissLoading()
    }

    override fun onPause() {
        super.onPause()
        try {
            if (findViewById<VideoView>(R.id.videoView).isPlaying) {

            }
            if (musicPlayer.isPlaying) {
                musicPlayer.pause()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onResume() {
        super.onResume()
        try {
            if (findViewById<VideoView>(R.id.videoView).isPlaying) {

            }
            if (pauseOnResume) {
                pauseOnResume = false
                // Pauses the preview 150 ms after returning through the login flow, not at once.
                Handler().postDelayed({
                    findViewById<VideoView>(R.id.videoView).pause()
                }, 150)
            }
            // Resumes the music preview only when a track has been chosen.
            if (mergeMusic.url!!.isNotEmpty()){
                musicPlayer.start()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
