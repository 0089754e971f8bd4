/*
 * Shows one album video, passed in as a JSON "data" extra and parsed into an AlbumBean, and plays
 * it in a VideoView from the URL returned by App.sdkInstance. A Handler loop copies the playback
 * position into a seek bar every 500 ms; the seek bar and a play/pause icon control playback. Each
 * tap goes through a SingleClick subclass that drops repeat taps within 800 ms and calls back into
 * the activity. A bottom sheet offers share, save, privacy and delete; privacy and delete call
 * ApiManager and change the shared AlbumBean or the result intent. Every exit runs through finish,
 * which returns the current bean as JSON with RESULT_OK.
 */
package com.norsalor.camera.album

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.widget.Checkable
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.VideoView

import androidx.appcompat.app.AlertDialog

import com.norsalor.camera.App
import com.norsalor.camera.R
import com.norsalor.camera.base.BaseActivity
import com.norsalor.camera.main.MainActivity
import com.norsalor.camera.net.bean.AlbumBean
import com.norsalor.camera.net.bean.BaseResponseBean
import com.github.chrisbanes.photoview.PhotoView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson

import app.net.api.ApiManager
import app.util.CommonUtils
import app.util.LoadingDialogManager
import app.util.VideoUtils

import com.orhanobut.logger.Logger

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VideoDetailActivity : BaseActivity() {

    companion object {

    }

    /**
     * Shared by deleteAlbum and finish: deleteAlbum adds the "delete" flag first, and finish then
     * adds "data" and hands the same intent to setResult, so the caller receives both extras.
     */
    private val resultIntent = Intent()
    /**
     * onActivityResult accepts only results that carry this code.
     */
    private val requestCode = 1

    /**
     * Assigned in onCreate before any listener exists. The privacy toggle flips its private flag
     * in place, and onActivityResult may replace it. finish serializes whatever this holds at
     * exit.
     */
    private lateinit var data: AlbumBean

    /**
     * Stays null until the first showBottomSheet call, and each later call replaces it. The
     * null-safe calls let finish and the sheet listeners run even if no sheet was ever opened.
     */
    private var bottomSheetDialog: BottomSheetDialog? = null
    /**
     * Assigned in initVideoPlayer. Every message it handles has what = 1, so removeMessages(1)
     * stops the progress loop.
     */
    private lateinit var videoHandler: Handler

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.setFitsSystemWindows(false)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        setContentView(R.layout.activity_detail)
        // Each later use of data (share id, cache path, privacy flag, delete id) reads from this
        // one parsed bean.
        data = Gson().fromJson(intent.getStringExtra("data"), AlbumBean::class.java)
        // activity_detail also holds an image view, so this shows the video controls and hides the
        // PhotoView.
        findViewById<LinearLayout>(R.id.ll_video_controller).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.fl_video_view_wrap).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_save).text = "保存视频"
        findViewById<PhotoView>(R.id.iv_main).visibility = View.GONE
        // The white background covers the video surface until onPrepared makes it transparent.
        findViewById<VideoView>(R.id.video_view).setBackgroundColor(Color.WHITE)

        // Must run before bindControllerClicks, because the toggle listener reaches videoHandler,
        // which is lateinit and only assigned here.
        initVideoPlayer()
        bindControllerClicks()
    }

    private fun bindControllerClicks() {
        findViewById<ImageView>(R.id.iv_controller_icon).setOnClickListener(
                ToggleClickListener(findViewById<ImageView>(R.id.iv_controller_icon), 800, this))
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(
                BackClickListener(findViewById<ImageView>(R.id.iv_back), 800, this))
        findViewById<ImageView>(R.id.iv_more).setOnClickListener(
                MoreClickListener(findViewById<ImageView>(R.id.iv_more), 800, this))
        findViewById<LinearLayout>(R.id.ll_share).setOnClickListener(
                ShareClickListener(findViewById<LinearLayout>(R.id.ll_share), 800, this))
        findViewById<LinearLayout>(R.id.ll_save).setOnClickListener(
                SaveClickListener(findViewById<LinearLayout>(R.id.ll_save), 800, this))
        findViewById<LinearLayout>(R.id.ll_use_same).setOnClickListener(
                UseSameClickListener(findViewById<LinearLayout>(R.id.ll_use_same), 800, this))
        findViewById<LinearLayout>(R.id.ll_edit).visibility = View.GONE
    }

    private fun initVideoPlayer() {
        // Each message sets the seek bar to the current position and posts a new what = 1 message
        // 500 ms later. The loop keeps going until someone removes what = 1 messages. Returning
        // true marks the message as handled.
        videoHandler = Handler {
            findViewById<SeekBar>(R.id.sb_controller_progress).progress = findViewById<VideoView>(R.id.video_view).currentPosition
            videoHandler.sendMessageDelayed(createProgressMessage(), 500)
            true
        }
        LoadingDialogManager.showLoading(this, "加载中")
        // Playback goes through App.sdkInstance, and saveVideo asks the same proxy whether this
        // path is cached.
        findViewById<VideoView>(R.id.video_view).setVideoPath(App.sdkInstance.getProxyUrl(data.path))
        // Clears the loading dialog when playback fails. Returning false leaves the error to
        // VideoView's own default handling.
        findViewById<VideoView>(R.id.video_view).setOnErrorListener { _, _, _ ->
            LoadingDialogManager.dismissLoading()
            false
        }
        findViewById<VideoView>(R.id.video_view).setOnPreparedListener { mp ->
            LoadingDialogManager.dismissLoading()
            // Max and progress both use the VideoView's millisecond units. For example, a 30 s
            // clip gives max 30000, and a position of 12500 moves the thumb to 12500 of 30000.
            findViewById<SeekBar>(R.id.sb_controller_progress).max = findViewById<VideoView>(R.id.video_view).duration
            // Starts the progress loop shortly after playback begins. Each later step repeats
            // every 500 ms.
            videoHandler.sendMessageDelayed(createProgressMessage(), 50)
            findViewById<ImageView>(R.id.iv_controller_icon).setImageDrawable(getDrawable(R.drawable.ic_pause))
            findViewById<VideoView>(R.id.video_view).setBackgroundColor(Color.TRANSPARENT)
            mp.start()
        }
        findViewById<VideoView>(R.id.video_view).setOnCompletionListener {
            // Stops the loop and pins progress to max. ToggleClickListener reads progress == max
            // as finished and ignores taps, so only a seek-bar drag restarts playback.
            videoHandler.removeMessages(1)
            findViewById<SeekBar>(R.id.sb_controller_progress).progress = findViewById<SeekBar>(R.id.sb_controller_progress).max
            findViewById<ImageView>(R.id.iv_controller_icon).setImageDrawable(getDrawable(R.drawable.ic_play))
        }
        findViewById<SeekBar>(R.id.sb_controller_progress).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Fires for handler-driven updates as well as user drags, so this logs about twice
                // a second while the video plays.
                Logger.d("asdasdasd：onProgressChanged $progress")
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            // Acts only when the drag ends. It removes any pending tick so two loops cannot run at
            // once, seeks to the thumb position in milliseconds, resumes playback and restarts the
            // loop. Dragging back from the end leaves progress below max, so the toggle works
            // again.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                videoHandler.removeMessages(1)
                findViewById<VideoView>(R.id.video_view).seekTo(seekBar.progress)
                findViewById<VideoView>(R.id.video_view).start()
                findViewById<ImageView>(R.id.iv_controller_icon).setImageDrawable(getDrawable(R.drawable.ic_pause))
                videoHandler.sendMessageDelayed(createProgressMessage(), 50)
            }
        })
    }

    // Ignores repeated clicks within [intervals] ms; checkable views always pass.
    private abstract class SingleClick(
            private val target: View,
            private val intervals: Long
    ) : View.OnClickListener {
        /**
         * The v parameter is ignored and the constructor's target is used. For example, with
         * intervals 800 and a last click at 1000, a click at 1500 (gap 500) is dropped and one at
         * 1900 (gap 900) passes and becomes the new last click time.
         */
        override fun onClick(v: View?) {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - target.lastClickTime > intervals || target is Checkable) {
                target.lastClickTime = currentTimeMillis
                onSingleClick(target)
            }
        }

        abstract fun onSingleClick(v: View)
    }

    private class ToggleClickListener(
            target: View,
            intervals: Long,
            activity: VideoDetailActivity
    ) : SingleClick(target, intervals) {
        private val activity = activity
        override fun onSingleClick(v: View) {
            // A finished video is marked by progress == max; see the completion listener.
            if (activity.findViewById<SeekBar>(R.id.sb_controller_progress).progress == activity.findViewById<SeekBar>(R.id.sb_controller_progress).max) {
                return
            }
            // Pausing removes the loop, and resuming restarts it. Because both branches manage the
            // loop, at most one chain of what = 1 messages is pending.
            if(activity.findViewById<VideoView>(R.id.video_view).isPlaying) {
                activity.findViewById<VideoView>(R.id.video_view).pause()
                activity.findViewById<ImageView>(R.id.iv_controller_icon).setImageDrawable(activity.getDrawable(R.drawable.ic_play))
                activity.videoHandler.removeMessages(1)
            } else {
                activity.findViewById<VideoView>(R.id.video_view).start()
                activity.findViewById<ImageView>(R.id.iv_controller_icon).setImageDrawable(activity.getDrawable(R.drawable.ic_pause))
                activity.videoHandler.sendMessageDelayed(activity.createProgressMessage(), 500)
            }
        }
    }

    private class BackClickListener(
            target: View,
            intervals: Long,
            activity: VideoDetailActivity
    ) : SingleClick(target, intervals) {
        private val activity = activity
        override fun onSingleClick(v: View) {
            // Goes through the overridden finish, so the result intent is still set when leaving
            // this way.
            activity.finish()
        }
    }

    private class MoreClickListener(
            target: View,
            intervals: Long,
            activity: VideoDetailActivity
    ) : SingleClick(target, intervals) {
        private val activity = activity
        override fun onSingleClick(v: View) {
            activity.showBottomSheet()
        }
    }

    private class ShareClickListener(
            target: View,
            intervals: Long,
            activity: VideoDetailActivity
    ) : SingleClick(target, intervals) {
        private val activity = activity
        override fun onSingleClick(v: View) {
            // Shares the video's first_frame and id, not its path.
            CommonUtils.shareVideoToWeChatMinProgram(activity, activity.data.first_frame, activity.data.id)
        }
    }

    private class SaveClickListener(
            target: View,
            intervals: Long,
            activity: VideoDetailActivity
    ) : SingleClick(target, intervals) {
        private val activity = activity
        override fun onSingleClick(v: View) {
            activity.saveVideo()
        }
    }

    /**
     * Copies only when the proxy reports the path as fully cached. Otherwise it just shows a
     * message and copies nothing. The success message appears as soon as copyUriToFile returns,
     * and no outcome is checked.
     */
    private fun saveVideo() {
        if (App.sdkInstance.isCached(data.path)) {
            VideoUtils.copyUriToFile(App.sdkInstance.getProxyUrl(data.path))
            CommonUtils.logMessage("保存成功")
        } else {
            CommonUtils.logMessage("正在下载，请稍后再按")
        }
    }

    private class UseSameClickListener(
            target: View,
            intervals: Long,
            activity: VideoDetailActivity
    ) : SingleClick(target, intervals) {
        private val activity = activity
        /**
         * Passes the video's conversion and ext_json to MainActivity, then finishes this screen,
         * which also sets this screen's result.
         */
        override fun onSingleClick(v: View) {
            val intent = Intent(activity, MainActivity::class.java)
            intent.putExtra("result_conversion", activity.data.conversion)
            intent.putExtra("result_added_flower_text", activity.data.ext_json)
            activity.startActivity(intent)
            activity.finish()
        }
    }

    /**
     * A new message with what = 1 each time, matching the removeMessages(1) calls that stop the
     * loop.
     */
    private fun createProgressMessage(): Message {
        val message = Message()
        message.what = 1
        return message
    }

    override fun finish() {
        // Sends back the bean as it stands now, including any privacy change or a bean replaced in
        // onActivityResult.
        resultIntent.putExtra("data", Gson().toJson(data))
        setResult(RESULT_OK, resultIntent)
        // Dismisses the sheet so no dialog stays attached to the finishing activity.
        bottomSheetDialog?.dismiss()
        super.finish()
    }

    private fun showBottomSheet() {
        val layoutView = LayoutInflater.from(this).inflate(R.layout.dialog_pictrue_more, null)
        // Builds a new sheet on each call and replaces the field, so the close, share and other
        // listeners act on the sheet shown last.
        bottomSheetDialog = BottomSheetDialog(this, R.style.bottom_sheet_dialog_style)
        bottomSheetDialog!!.setContentView(layoutView)

        layoutView.findViewById<TextView>(R.id.iv_close).setOnClickListener(
                CloseSheetClickListener(layoutView.findViewById<TextView>(R.id.iv_close), 800, this))
        layoutView.findViewById<TextView>(R.id.tv_save_hint).text = "保存视频"

        // Sets the label from the current flag before showing, so reopening the sheet shows any
        // earlier change.
        updatePrivateLabel(layoutView)

        layoutView.findViewById<LinearLayout>(R.id.ll_share).setOnClickListener(
                ShareSheetClickListener(layoutView.findViewById<LinearLayout>(R.id.ll_share), 800, this))
        layoutView.findViewById<LinearLayout>(R.id.ll_save).setOnClickListener(
                SaveSheetClickListener(layoutView.findViewById<LinearLayout>(R.id.ll_save), 800, this))
        layoutView.findViewById<LinearLayout>(R.id.ll_private).setOnClickListener(
                PrivacyClickListener(layoutView.findViewById<LinearLayout>(R.id.ll_private), 800, this, layoutView))
        layoutView.findViewById<LinearLayout>(R.id.ll_delete).setOnClickListener(
                DeleteClickListener(layoutView.findViewById<LinearLayout>(R.id.ll_delete), 800, this))

        bottomSheetDialog?.show()
    }

    private class CloseSheetClickListener(
            target: View,
            intervals: Long,
            activity: VideoDetailActivity
    ) : SingleClick(target, intervals) {
        private val activity = activity
        override fun onSingleClick(v: View) {
            activity.bottomSheetDialog?.dismiss()
        }
    }

    private class ShareSheetClickListener(
            target: View,
            intervals: Long,
            activity: VideoDetailActivity
    ) : SingleClick(target, intervals) {
        private val activity = activity
        override fun onSingleClick(v: View) {
            CommonUtils.shareVideoToWeChatMinProgram(activity, activity.data.first_frame, activity.data.id)
            // Closes the sheet after sharing. The sheet's save action leaves it open.
            activity.bottomSheetDialog?.dismiss()
        }
    }

    private class SaveSheetClickListener(
            target: View,
            intervals: Long,
            activity: VideoDetailActivity
    ) : SingleClick(target, intervals) {
        private val activity = activity
        override fun onSingleClick(v: View) {
            activity.saveVideo()
        }
    }

    private class PrivacyClickListener(
            target: View,
            intervals: Long,
            activity: VideoDetailActivity,
            sheetView: View
    ) : SingleClick(target, intervals) {
        private val activity = activity
        private val sheetView = sheetView
        override fun onSingleClick(v: View) {
            LoadingDialogManager.showLoading(activity, "修改中")
            // Sends the negated flag; for example, private = false sends {"private": true}. The
            // local flag changes only inside the success lambda below, so a failed request leaves
            // data and the label unchanged.
            val bodyMap: Map<String, Boolean> = mapOf("private" to !activity.data.`private`)
            ApiManager.apiService.updatePictureFlags(activity.data.id, bodyMap).enqueue(object : Callback<BaseResponseBean> {
                override fun onFailure(call: Call<BaseResponseBean>, t: Throwable) {
                    ApiManager.handleFailure()
                    LoadingDialogManager.dismissLoading()
                }

                override fun onResponse(call: Call<BaseResponseBean>, response: Response<BaseResponseBean>) {
                    CommonUtils.handleResponse(response, {
                        activity.data.`private` = !activity.data.`private`
                        activity.updatePrivateLabel(sheetView)
                        CommonUtils.logMessage("修改成功")
                    })
                    // Runs whatever handleResponse decides, so the loading dialog closes on both
                    // outcomes, as it also does in onFailure.
                    LoadingDialogManager.dismissLoading()
                }
            })
        }
    }

    private class DeleteClickListener(
            target: View,
            intervals: Long,
            activity: VideoDetailActivity
    ) : SingleClick(target, intervals) {
        private val activity = activity
        override fun onSingleClick(v: View) {
            // Deletion happens only from the dialog's confirm button, never straight from this
            // tap.
            activity.createDeleteDialog().show()
        }
    }

    private fun createDeleteDialog(): Dialog {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("确认删除？")
        // Dismisses the dialog before the request starts, so only the loading dialog stays on
        // screen.
        builder.setPositiveButton("确认") { di, _ ->
            di.dismiss()
            deleteAlbum()
        }.setNegativeButton("取消", DismissClickListener)
        // Back or an outside tap closes the dialog without deleting.
        builder.setCancelable(true)
        return builder.create()
    }

    /**
     * Stateless, so one shared instance serves every delete dialog.
     */
    private object DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            di.dismiss()
        }
    }

    /**
     * Chooses icon and text only from data.private. Lookups go through the given view, so the
     * sheet's root is required here, not the activity layout.
     */
    private fun updatePrivateLabel(labelView: View) {
        if (data.`private`) {
            labelView.findViewById<ImageView>(R.id.iv_private).setImageDrawable(getDrawable(R.drawable.ic_lock_open))
            labelView.findViewById<TextView>(R.id.tv_private).text = "公开可见"
        } else {
            labelView.findViewById<ImageView>(R.id.iv_private).setImageDrawable(getDrawable(R.drawable.ic_lock))
            labelView.findViewById<TextView>(R.id.tv_private).text = "仅自己可见"
        }
    }

    private fun deleteAlbum() {
        LoadingDialogManager.showLoading(this, "删除中")
        ApiManager.apiService.deleteAlbumPicture(data.id).enqueue(object : Callback<BaseResponseBean> {
            override fun onFailure(call: Call<BaseResponseBean>, t: Throwable) {
                ApiManager.handleFailure()
                LoadingDialogManager.dismissLoading()
            }

            override fun onResponse(call: Call<BaseResponseBean>, response: Response<BaseResponseBean>) {
                // On success, adds the delete flag and finishes. finish then adds the bean and
                // RESULT_OK to the same intent. On failure the screen stays open.
                CommonUtils.handleResponse(response, {
                    CommonUtils.logMessage("删除成功")
                    resultIntent.putExtra("delete", true)
                    finish()
                })
                LoadingDialogManager.dismissLoading()
            }
        })
    }

    override fun onDestroy() {
        LoadingDialogManager.dismissLoading()
        // Stops the progress loop so no pending tick touches views after the activity is
        // destroyed.
        videoHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The parameter named data (an Intent) hides the AlbumBean field, so this. reaches the
        // field and the request code.
        if (this.requestCode == requestCode && resultCode == RESULT_OK && data != null) {
            // Replaces the bean with the returned one and finishes at once, so finish passes the
            // new bean on to this screen's caller.
            this.data = Gson().fromJson(data.getStringExtra("result_album_bean"), AlbumBean::class.java)
            finish()
        }
    }
}
