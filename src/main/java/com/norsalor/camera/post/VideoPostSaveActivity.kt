package com.norsalor.camera.post

import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.VideoView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.CommonUtils
import app.util.VideoUtils
import com.norsalor.camera.R
import com.norsalor.camera.base.BaseActivity

/**
 * 视频保存页
 * Opened by VideoPostPreviewActivity with "video_path" (the composed video) and "imgList" (the
 * picked pictures); plays the video and saves it to the gallery.
 */
class VideoPostSaveActivity : BaseActivity() {

    private var videoPath: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_post_save)
        setStatusBarStyle()
        videoPath = intent.getStringExtra("video_path")

        // 所选图片列表
        val rv = findViewById<RecyclerView>(R.id.rv)
        rv.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        val imgAdapter = VideoImgListAdapter()
        rv.adapter = imgAdapter
        imgAdapter.setList(intent.getStringArrayListExtra("imgList") ?: arrayListOf())

        // 播放合成视频
        val videoView = findViewById<VideoView>(R.id.video_view)
        videoPath?.let {
            videoView.setVideoPath(it)
            videoView.setOnPreparedListener { mp -> mp.start() }
        }

        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<Button>(R.id.btn_save).setOnClickListener {
            val path = videoPath
            if (path.isNullOrEmpty() || VideoUtils.copyUriToFile(path) == null) {
                CommonUtils.logMessage("保存失败")
            } else {
                CommonUtils.logMessage("保存成功")
            }
        }
    }
}
