/*
 * Shows a just-taken photo, lets the user toggle uploading it to a cloud album, then saves it and
 * optionally uploads it. onCreate loads the shared companion bitmaps into the preview, sets the
 * toggle from preferences and login state, wires the debounced listeners, and saves at once when
 * auto-save is on. With upload on, saveToAlbum fetches a token, uploads each saved file, then
 * posts the returned paths to the album API. That work runs in a background coroutine that posts
 * UI work back through runOnUiThread, and every failure path shows a toast and dismisses the
 * loading dialog.
 */
package com.norsalor.camera

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import com.norsalor.camera.api.ApiClient
import com.norsalor.camera.util.LoadingDialog
import com.norsalor.camera.util.PermissionHelper
import com.norsalor.camera.net.bean.Upload2AlbumBean
import com.norsalor.camera.sp.CameraPrefs
import com.norsalor.camera.sp.SettingPrefs
import com.norsalor.camera.sp.UserSession
import com.jaeger.library.StatusBarUtil
import kotlinx.android.synthetic.main.activity_after_take_photo.*
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AfterTakePhotoActivity : Activity() {

    /**
     * Static handoff state: the two bitmaps feed the preview, sharing and saving, and
     * currentImagePath is sent as the third Upload2AlbumBean field; onDestroy clears the bitmaps
     * but not the path.
     */
    companion object {
        var fallbackBitmap: Bitmap? = null
        var capturedBitmap: Bitmap? = null
        var currentImagePath = ""
    }

    private val prefKeySaveToAlbum = "key_save_da_mai_album"
    private var uploadToAlbumChecked = true


    override fun onDestroy() {
        fallbackBitmap = null
        capturedBitmap = null
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_after_take_photo)
        StatusBarUtil.d(this, Color.WHITE, 0)
        StatusBarUtil.f(this)
        initPreview()
        updateCheckIcon()
        bindClickListeners()
        // isFinishing is true when initPreview found no bitmap and called finish, so auto-save is
        // skipped in that case.
        if (CameraPrefs.isAutoSave() && !isFinishing){
            saveToAlbum()
        }
    }

    private fun updateCheckIcon() {
        if (uploadToAlbumChecked) {
            iv_check.setImageDrawable(getDrawable(R.drawable.radio_btn_selected))
        } else iv_check.setImageDrawable(getDrawable(R.drawable.radio_btn_unselected))
    }

    /**
     * The captured bitmap wins; the fallback is used only when it is null.
     */
    internal fun resolveDisplayBitmap(): Bitmap? = capturedBitmap ?: fallbackBitmap

    private fun initPreview() {
        val bm = resolveDisplayBitmap()
        if (bm == null) {
            PermissionHelper.showToast(this, "意外没有数据！请联系客服")
            finish()
            return
        }
        photoView.setImageBitmap(bm)
        uploadToAlbumChecked = App.prefs().getBoolean(prefKeySaveToAlbum, true)
        // Upload needs a session, so logged-out users start unchecked whatever the stored
        // preference says.
        if (!UserSession.isLogin()) uploadToAlbumChecked = false
    }

    private fun bindClickListeners() {
        // 返回
        ll_back.setOnClickListener(BackClickListener(ll_back, 800, this@AfterTakePhotoActivity))
        // 分享
        ll_share.setOnClickListener(ShareClickListener(ll_share, 800, this@AfterTakePhotoActivity))
        // 上传到相册
        ll_upload_to_album.setOnClickListener {
            uploadToAlbumChecked = !uploadToAlbumChecked
            updateCheckIcon()
        }
        // 保存
        fl_save.setOnClickListener(SaveClickListener(fl_save, 800, this@AfterTakePhotoActivity))
    }

    internal fun saveToAlbum() {
        // Stops only when upload is requested without a session; the examining setting lifts the
        // login requirement. No dialog is open yet, since it is shown after this check.
        if (uploadToAlbumChecked && !UserSession.isLogin() && !SettingPrefs.get().setting.examining) {
            PermissionHelper.showToast(this, "请先登陆云帆相册")
            return
        }
        LoadingDialog.show(this@AfterTakePhotoActivity, "保存中")

        var dec = ""
        var beforeDec = ""
        // Both bitmaps are written on the calling thread before any network work; a null result
        // counts below as a file that needs no upload.
        val savedCurrentPath = PermissionHelper.saveBitmapToFile(this@AfterTakePhotoActivity, capturedBitmap)
        val savedBeforePath = PermissionHelper.saveBitmapToFile(this@AfterTakePhotoActivity, fallbackBitmap)
        Log.d("poipoipoipoi", "dec" + savedCurrentPath?.path + "  " + savedBeforePath?.path)
        // With upload unchecked, the files written above are the whole save, so the dialog closes
        // and the activity finishes straight away.
        if (uploadToAlbumChecked) {
            // 上传到相册
            fetchAccessToken { token ->
                savedCurrentPath?.let {
                    // uploadFile blocks on execute(), so dec is filled before the check below
                    // runs; on failure it stays empty.
                    uploadFile(token, it) { path ->
                        dec = path
                    }
                }

                savedBeforePath?.let {
                    uploadFile(
                        token, it
                    ) { path -> beforeDec = path }
                }

                // If a file was null, the matching field stays an empty string. A failed upload
                // has already shown feedback and dismissed the dialog, so the flow ends here.
                if ((savedCurrentPath != null && dec.isEmpty()) || (savedBeforePath != null && beforeDec.isEmpty())) {
                    return@fetchAccessToken
                }
                // Example: with no fallback file, beforeDec stays empty and the bean carries only
                // the captured image's server path.
                val upload2AlbumBean = Upload2AlbumBean(dec, beforeDec, currentImagePath)
                Log.d("poipoipoi", upload2AlbumBean.toString())
                // Synchronous call on the coroutine started by fetchAccessToken; an exception
                // thrown here reaches its handler, which shows the network toast.
                val response = ApiClient.api().uploadToAlbum(upload2AlbumBean).execute().body()
                if (response == null) {
                    runOnUiThread {
                        ApiClient.handleNullResponse(this@AfterTakePhotoActivity)
                    }
                } else if (response.isSuccess()) {
                    runOnUiThread {
                        PermissionHelper.showToast(this, "保存成功")
                        finish()
                    }
                } else {
                    runOnUiThread {
                        PermissionHelper.showToast(this, response.msg + "")
                    }
                }
                LoadingDialog.dismiss()
            }
        } else {
            LoadingDialog.dismiss()
            PermissionHelper.showToast(this, "保存成功")
            finish()
        }
    }

    private fun uploadFile(
        token: String,
        file: File,
        success: (url: String) -> Unit
    ) {
        val requestBody = MultipartBody.Builder().run {
            setType(MultipartBody.FORM)
            addFormDataPart("file", file.name, RequestBody.create(MediaType.parse("image/*"), file))
            build()
        }
        val response = ApiClient.api().uploadImage(token, requestBody).execute().body()
        if (response == null) {
            runOnUiThread {
                ApiClient.handleNullResponse(this@AfterTakePhotoActivity)
                LoadingDialog.dismiss()
            }
        } else if (response.isSuccess()) {
            // A successful response whose data lacks a path throws here, and the exception reaches
            // the coroutine's handler.
            success(response.data!!["path"].asString)
        } else {
            runOnUiThread {
                PermissionHelper.showToast(this@AfterTakePhotoActivity, response.msg + "")
                LoadingDialog.dismiss()
            }
        }
    }

    /**
     * No dispatcher is given, so the coroutine runs on Dispatchers.Default; success runs inside
     * it, so the uploads and album call that it triggers also run off the main thread.
     */
    private fun fetchAccessToken(
        success: (token: String) -> Unit
    ) {
        // Catches exceptions from the token call and from everything success runs, turning them
        // into a toast plus dialog dismissal on the UI thread.
        GlobalScope.launch(CoroutineExceptionHandler { _, e ->
            Log.e("AfterTakePhotoActivity", "request failed", e)
            runOnUiThread {
                PermissionHelper.showToast(this@AfterTakePhotoActivity, "网络异常，请稍后重试")
                LoadingDialog.dismiss()
            }
        }) {
            val response = ApiClient.api().fetchToken().execute().body()
            if (response == null) {
                runOnUiThread {
                    ApiClient.handleNullResponse(this@AfterTakePhotoActivity)
                    LoadingDialog.dismiss()
                }
            } else if (response.isSuccess()) {
                success(response.data!!["access_token"].asString)
            } else {
                runOnUiThread {
                    PermissionHelper.showToast(this@AfterTakePhotoActivity, response.msg + "")
                    LoadingDialog.dismiss()
                }
            }
        }
    }
}
