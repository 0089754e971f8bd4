/*
 * Shows a template video preview and lets the user favorite it, pick images and compose an overlay
 * video. All data comes from the companion sharedBean, which must be set before launch; otherwise
 * onCreate finishes at once. bindVideoInfo fills postInfo before the click listeners are bound,
 * and openPicker and onActivityResult depend on it. The composing flag is shared between the
 * compose callbacks and the prepared listener, so preparing the video does not dismiss the compose
 * dialog or restart playback. A successful compose opens VideoPostSaveActivity and closes this
 * screen.
 */
package com.norsalor.camera.post

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import app.net.api.ApiManager
import app.net.api.ResultCallback
import app.util.CommonUtils
import app.util.LoadingDialogManager
import app.util.VideoProcessor
import com.norsalor.camera.App
import com.norsalor.camera.R
import com.norsalor.camera.base.BaseActivity
import com.norsalor.camera.beans.VideoPostInfoBean
import com.norsalor.camera.net.bean.BaseResponseBean
import com.norsalor.camera.net.bean.HomeListBean
import retrofit2.Call
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine

/**
 * 视频预览页
 */
class VideoPostPreviewActivity : BaseActivity() {

    companion object {
        /**
         * Read by this activity and by FavoriteClickListener. Successful favorite calls change its
         * is_favorite flag.
         */
        var sharedBean: HomeListBean? = null
    }

    /**
     * Assigned in bindVideoInfo. Reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var postInfo: VideoPostInfoBean
    /**
     * True from the pick result until either compose callback runs.
     */
    var composing = false
    /**
     * Must match in both forResult and the onActivityResult check.
     */
    private val pickRequestCode = 17

    // 绑定点击事件
    fun bindClickListeners() {
        // 点击收藏
        val favoriteView = findViewById<ImageView>(R.id.img_favorite)
        // Favorite, select and back use an 800 ms throttle, and the video toggle uses 500 ms.
        favoriteView.setOnClickListener(FavoriteClickListener(favoriteView, 800L, this))
        // 选择
        val selectView = findViewById<Button>(R.id.btn)
        selectView.setOnClickListener(SelectClickListener(selectView, 800L, this))

        // 返回
        val backView = findViewById<ImageView>(R.id.iv_back)
        backView.setOnClickListener(BackClickListener(backView, 800L, this))

        // 播放暂停
        val videoView = findViewById<VideoView>(R.id.video_view)
        videoView.setOnClickListener(VideoToggleClickListener(videoView, 500L, this))
    }

    // 收藏点击后UI
    private fun setFavoriteIcon(isFavorite: Boolean) {
        if (isFavorite) {
            findViewById<ImageView>(R.id.img_favorite).setImageResource(R.drawable.like)
        } else {
            findViewById<ImageView>(R.id.img_favorite).setImageResource(R.drawable.like_empty)
        }
    }

    // 请求收藏接口
    fun requestFavorite(isFavorite: Boolean) {
        var http: Call<BaseResponseBean>
        // isFavorite is the target state. True adds the favorite with a template_id body, and
        // false removes it by id.
        if (isFavorite) {
            // 收藏
            http = ApiManager.apiService
                .addFavoriteTemplate(mapOf("template_id" to sharedBean!!.template_id))
        } else {
            // 取消收藏
            http = ApiManager.apiService
                .removeFavoriteTemplate(sharedBean!!.template_id)
        }

        // Both callbacks dismiss the loading dialog that FavoriteClickListener showed.
        http.enqueue(object : ResultCallback<BaseResponseBean> {
            override fun onError(msg: String, flag: Boolean) {
                LoadingDialogManager.dismissLoading()
                CommonUtils.logMessage(msg)
            }
            override fun onSuccess(body: BaseResponseBean) {
                LoadingDialogManager.dismissLoading()
                CommonUtils.logMessage(if (isFavorite) "已收藏" else "已取消收藏")
                // Updates the flag and icon only after the server accepts the change.
                sharedBean!!.is_favorite = isFavorite
                setFavoriteIcon(isFavorite)
            }
        })

    }

    fun bindVideoInfo() {
        // The prepared listener dismisses this, unless composing is true.
        LoadingDialogManager.showLoading(this,"视频加载中")
        postInfo = sharedBean!!.getVideoPostExtBean()
        findViewById<TextView>(R.id.tv_title).text = postInfo.desc
        // For example, a total_time of 15 and a picture_count of 3 give the text 时长 15   片段 3.
        findViewById<TextView>(R.id.tv_des).text = "时长 ${postInfo.total_time}   片段 ${postInfo.picture_count}"

        // 收藏状态
        setFavoriteIcon(sharedBean!!.is_favorite)

        //通过uri链接资源
        findViewById<VideoView>(R.id.video_view).setVideoPath(App.sdkInstance.getProxyUrl(postInfo.preview_video))
        // 准备播放
        findViewById<VideoView>(R.id.video_view).setOnPreparedListener {
            // If a compose is running, its dialog stays up and playback does not start.
            if (!composing) {
                LoadingDialogManager.dismissLoading()
                findViewById<VideoView>(R.id.video_view).start()//开始播放
                findViewById<ImageView>(R.id.iv_video_pause).visibility = View.INVISIBLE
            }

        }
        // 播放结束
        findViewById<VideoView>(R.id.video_view).setOnCompletionListener {
            // Shows the pause icon again once playback ends.
            findViewById<ImageView>(R.id.iv_video_pause).visibility = View.VISIBLE
        }
    }

    fun openPicker() {
        // picture_count sets both the minimum and the maximum. With 3, the user must pick exactly
        // 3 images.
        val imgCount = postInfo.picture_count
        Matisse.from(this)
            .choose(MimeType.ofImage(), false)
            .maxSelectable(imgCount)
            .minSelectable(imgCount)
            .capture(false)
            .imageEngine(GlideEngine())
            .showSingleMediaType(true)
            .restrictOrientation(0)
            .forResult(pickRequestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Ignores other request codes, cancelled picks and a null intent.
        if (requestCode == pickRequestCode && resultCode == Activity.RESULT_OK && data != null) {
            // 处理选中资源
            var imgPath = data.getStringArrayListExtra("extra_result_selection_path")!![0]
            // Set before processing starts, so the prepared listener leaves the compose dialog
            // alone.
            composing = true
            LoadingDialogManager.showLoading(this,"效果合成中")
            VideoProcessor.overlayVideo(
                postInfo.video,
                VideoProcessor.saveResizedImage(imgPath, postInfo.width, postInfo.height),
                {
                    composing = false
                    CommonUtils.logMessage("合成成功")
                    LoadingDialogManager.dismissLoading()
                    // 跳转保存页
                    Intent(this, VideoPostSaveActivity::class.java).let { intent ->
                        intent.putExtra("imgList",data.getStringArrayListExtra("extra_result_selection_path"))
                        // it is the value the success callback receives, passed on as video_path.
                        intent.putExtra("video_path",it)
                        intent.putExtra("video_post_bean",sharedBean!!.ext_json)
                        startActivity(intent)
                        // Closes the preview, so back from the save page does not return here.
                        finish()
                    }
                },
                {
                    // On failure the user stays on the preview and can pick again.
                    composing = false
                    LoadingDialogManager.dismissLoading()
                    CommonUtils.logMessage("合成失败")
                }
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_post_preview)

        // Without the shared bean there is nothing to show, so the screen closes before any
        // binding.
        if (sharedBean == null) {
            CommonUtils.logMessage("数据为空！")
            finish()
            return
        }
        setStatusBarStyle()
        // Must run before bindClickListeners, because the select listener reads postInfo.
        bindVideoInfo()
        bindClickListeners()
    }

}
