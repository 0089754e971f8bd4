/*
 * Shows one album picture, passed in as AlbumBean JSON under the "data" extra, and loads it with
 * Glide, keeping the decoded bitmap for sharing and saving. A bottom sheet offers share, save, a
 * private-flag toggle sent to the server, and delete after a confirmation dialog. "Use same" opens
 * either the poster editor or the main screen, depending on what the album's conversion JSON
 * holds. Every exit goes through the overridden finish, which returns the album JSON, plus a
 * delete flag when set, with RESULT_OK. Each click handler ignores a repeat tap within 800 ms of
 * the view's last accepted tap, unless the view is Checkable.
 */
package com.norsalor.camera.album

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Checkable

import androidx.appcompat.app.AlertDialog

import com.norsalor.camera.R
import com.norsalor.camera.base.BaseActivity
import com.norsalor.camera.database.WaterGroup
import com.norsalor.camera.main.MainActivity
import com.norsalor.camera.net.bean.AlbumBean
import com.norsalor.camera.net.bean.BaseResponseBean
import com.norsalor.camera.post.PhotoPosterEditActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import app.net.api.ApiManager
import app.util.CommonUtils
import app.util.LoadingDialogManager
import app.util.TrackingState

import kotlinx.android.synthetic.main.activity_photo_detail.*
import kotlinx.android.synthetic.main.dialog_more.view.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PhotoDetailActivity : BaseActivity() {
    /**
     * Parsed in onCreate before anything reads it, flipped locally after a successful private
     * toggle, replaced in onActivityResult, and serialized back to the caller in finish.
     */
    private lateinit var album: AlbumBean
    /**
     * Set only in Glide's onResourceReady and cleared in finish; the share and save handlers
     * dereference it with !!.
     */
    private var mainBitmap: Bitmap? = null
    private var bottomSheet: BottomSheetDialog? = null
    /**
     * Collects result extras across the screen's life: deleteAlbum adds "delete", and finish adds
     * "data" before handing it to setResult.
     */
    private val resultIntent = Intent()
    /**
     * Compared with the incoming code in onActivityResult, so results carrying any other request
     * code are ignored.
     */
    private val requestCode = 0x1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.fitsSystemWindows = false
        // Asks for dark status-bar icons, for drawing over a light background.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        setContentView(R.layout.activity_photo_detail)
        val json = intent.getStringExtra("data")
        // The album must be set before loadImage runs, because the load reads album.path.
        album = Gson().fromJson(json, AlbumBean::class.java)
        loadImage()
        // 800ms 内的重复点击不响应（Checkable 控件除外）
        iv_back.setOnClickListener { clicked ->
            val currentTimeMillis = System.currentTimeMillis()
            // The gap is measured from the last accepted tap. For example, taps at 1000 ms and
            // 1500 ms give a gap of 500, so the second is dropped; a tap at 1900 ms gives 900 >
            // 800 and runs.
            if (currentTimeMillis - clicked.lastClickTime > 800L || clicked is Checkable) {
                clicked.lastClickTime = currentTimeMillis
                finish()
            }
        }
        iv_more.setOnClickListener { clicked ->
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - clicked.lastClickTime > 800L || clicked is Checkable) {
                clicked.lastClickTime = currentTimeMillis
                showMoreSheet()
            }
        }
        ll_share.setOnClickListener { clicked ->
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - clicked.lastClickTime > 800L || clicked is Checkable) {
                clicked.lastClickTime = currentTimeMillis
                TrackingState.trackEvent(this, "damaiPage_click_share")
                // Shares the bitmap decoded by Glide, not the remote file.
                CommonUtils.showShareDialog(this, mainBitmap!!)
            }
        }
        ll_save.setOnClickListener { clicked ->
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - clicked.lastClickTime > 800L || clicked is Checkable) {
                clicked.lastClickTime = currentTimeMillis
                CommonUtils.saveBitmapAndNotify(this, mainBitmap!!)
            }
        }
        ll_use_same.setOnClickListener { clicked ->
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - clicked.lastClickTime > 800L || clicked is Checkable) {
                clicked.lastClickTime = currentTimeMillis
                val intent: Intent
                val conversion = album.conversion
                // True only when the conversion parses to a WaterGroup whose posterBg is
                // non-empty. A null group, an empty posterBg or a parse exception all give false.
                val isPoster = try {
                    val group = Gson().fromJson(conversion, WaterGroup::class.java)
                    !group?.posterBg.isNullOrEmpty()
                } catch (e: Exception) {
                    false
                }
                // The value is sent with a suffix, for example "true--".
                TrackingState.trackEvent(this, "damaiPage_click_wm", mapOf("isPoster" to "${isPoster.toString()}--"))
                // Poster pictures pass the raw conversion under "json". Others go to MainActivity
                // with the conversion, the ext_json text and a flag marking the launch as "use
                // same".
                if (isPoster) {
                    intent = Intent(this, PhotoPosterEditActivity::class.java)
                    intent.putExtra("json", album.conversion)
                } else {
                    intent = Intent(this, MainActivity::class.java)
                    intent.putExtra("result_conversion", album.conversion)
                    intent.putExtra("result_added_flower_text", album.ext_json)
                    intent.putExtra("result_from_use_same", true)
                }
                startActivity(intent)
                // Runs the overridden finish, so the caller still gets the RESULT_OK result.
                finish()
            }
        }
        TrackingState.trackEvent(this, "damaiPage_click_detail")
    }

    /**
     * 加载图片
     */
    private fun loadImage() {
        LoadingDialogManager.showLoading(this, "加载中")
        // The path gets an imageMogr2 quality query appended, so the requested image is the
        // quality-70 variant.
        Glide.with(this).asBitmap().load(album.path + "?imageMogr2/quality/70")
                .listener(object : RequestListener<Bitmap> {
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                        LoadingDialogManager.dismissLoading()
                        // Returning false lets Glide go on with its own failure handling on
                        // iv_main. Only the loading dialog is closed here, so mainBitmap stays
                        // null.
                        return false
                    }

                    override fun onResourceReady(resource: Bitmap, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        // The bitmap is kept before Glide shows it, because returning false still
                        // lets Glide set it into iv_main.
                        mainBitmap = resource
                        LoadingDialogManager.dismissLoading()
                        return false
                    }
                }).into(iv_main)
    }

    /**
     * 展示更多框
     */
    private fun showMoreSheet() {
        // A new sheet and view are built on each tap, and the field is overwritten with the latest
        // sheet so finish can dismiss it.
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_more, null)
        bottomSheet = BottomSheetDialog(this, R.style.Theme_AppCompat_BottomSheet)
        bottomSheet!!.setContentView(view)
        view.tv_cancel.setOnClickListener { clicked ->
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - clicked.lastClickTime > 800L || clicked is Checkable) {
                clicked.lastClickTime = currentTimeMillis
                bottomSheet?.dismiss()
            }
        }
        // Sets the toggle's icon and text from the current flag before the user acts.
        applyPrivateState(view)
        view.ll_share.setOnClickListener { clicked ->
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - clicked.lastClickTime > 800L || clicked is Checkable) {
                clicked.lastClickTime = currentTimeMillis
                CommonUtils.showShareDialog(this, mainBitmap!!)
                bottomSheet?.dismiss()
            }
        }
        // Unlike share, saving leaves the sheet open.
        view.ll_save.setOnClickListener { clicked ->
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - clicked.lastClickTime > 800L || clicked is Checkable) {
                clicked.lastClickTime = currentTimeMillis
                CommonUtils.saveBitmapAndNotify(this, mainBitmap!!)
            }
        }
        view.ll_private.setOnClickListener { clicked ->
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - clicked.lastClickTime > 800L || clicked is Checkable) {
                clicked.lastClickTime = currentTimeMillis
                LoadingDialogManager.showLoading(this, "修改中")
                // Sends the opposite of the current flag. The local album keeps its old value
                // until the server confirms.
                val map = mapOf("private" to !album.private)
                ApiManager.apiService.updatePictureFlags(album.id, map)
                        .enqueue(object : Callback<BaseResponseBean> {
                            override fun onFailure(call: Call<BaseResponseBean>, t: Throwable) {
                                // The loading dialog is closed on both the failure and response
                                // paths, so it never stays up after a finished request.
                                ApiManager.handleFailure()
                                LoadingDialogManager.dismissLoading()
                            }

                            override fun onResponse(call: Call<BaseResponseBean>, response: Response<BaseResponseBean>) {
                                CommonUtils.handleResponse(response, {
                                    // Flipped only inside the success callback, so a rejected
                                    // response leaves the local flag and labels unchanged.
                                    album.private = !album.private
                                    // Reuses the same sheet view, so the open sheet updates in
                                    // place.
                                    applyPrivateState(view)
                                    CommonUtils.logMessage("修改成功")
                                })
                                LoadingDialogManager.dismissLoading()
                            }
                        })
            }
        }
        view.ll_delete.setOnClickListener { clicked ->
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - clicked.lastClickTime > 800L || clicked is Checkable) {
                clicked.lastClickTime = currentTimeMillis
                buildDeleteDialog().show()
            }
        }
        bottomSheet?.show()
    }

    /**
     * 根据是否私密设置图标和文字
     */
    private fun applyPrivateState(view: View) {
        // The label names the state the toggle would switch to: a private picture offers "public",
        // a public one offers "only me".
        if (album.private) {
            view.iv_private.setImageDrawable(getDrawable(R.drawable.a_camera_btn_edit_open))
            view.tv_private.text = "公开可见"
        } else {
            view.iv_private.setImageDrawable(getDrawable(R.drawable.a_camera_btn_edit_close))
            view.tv_private.text = "仅自己可见"
        }
    }

    /**
     * 构造删除弹框
     */
    private fun buildDeleteDialog(): Dialog {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("确认删除？")
                .setPositiveButton("确认") { dialog, _ ->
                    dialog.dismiss()
                    // The request starts only after the positive button; cancel or back just
                    // closes the dialog.
                    deleteAlbum()
                }
                .setNegativeButton("取消") { dialog, _ ->
                    dialog.dismiss()
                }
        builder.setCancelable(true)
        return builder.create()
    }

    /**
     * 删除图片
     */
    private fun deleteAlbum() {
        LoadingDialogManager.showLoading(this, "删除中")
        ApiManager.apiService.deleteAlbumPicture(album.id)
                .enqueue(object : Callback<BaseResponseBean> {
                    override fun onFailure(call: Call<BaseResponseBean>, t: Throwable) {
                        ApiManager.handleFailure()
                        LoadingDialogManager.dismissLoading()
                    }

                    override fun onResponse(call: Call<BaseResponseBean>, response: Response<BaseResponseBean>) {
                        CommonUtils.handleResponse(response, {
                            CommonUtils.logMessage("删除成功")
                            // Set before finish, so the result carries both "delete" and the album
                            // JSON.
                            resultIntent.putExtra("delete", true)
                            finish()
                        })
                        LoadingDialogManager.dismissLoading()
                    }
                })
    }

    /**
     * 返回
     */
    override fun finish() {
        // Every exit, back included, reports RESULT_OK with the current album, so the caller
        // always gets any private-flag change.
        resultIntent.putExtra("data", Gson().toJson(album))
        setResult(Activity.RESULT_OK, resultIntent)
        mainBitmap = null
        // Closes a sheet left open, so no dialog window outlives the activity.
        bottomSheet?.dismiss()
        super.finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // On a matching OK result, the returned album replaces the current one and is passed
        // straight on through finish.
        if (this.requestCode == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                data?.let {
                    val resultAlbumStr = it.getStringExtra("result_album_bean")
                    album = Gson().fromJson(resultAlbumStr, AlbumBean::class.java)
                    finish()
                }
            }
        }
    }

    override fun onDestroy() {
        // Closes a loading dialog that may still be showing if the activity is destroyed while a
        // request or image load is running.
        LoadingDialogManager.dismissLoading()
        super.onDestroy()
    }

    companion object
}
