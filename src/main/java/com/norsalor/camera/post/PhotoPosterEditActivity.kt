/*
 * Runs a poster editor. Once storage permission is granted, it parses a watermark group from the
 * intent's "json" extra and loads the group's background with Glide. It then gives the background
 * and both overlay layouts the image's aspect ratio and lays the group's items into postLayout and
 * waterCons. Text, QR-code and sticker buttons append items to the same waterGroup. Saving
 * flattens the background and overlays into files and may upload them to the album. While the
 * editor is open, WaterManager reports this group as the last used one, so every later call to
 * getLastUsedGroupJson refers to the edited group.
 */
package com.norsalor.camera.post

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.Checkable

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import com.norsalor.camera.App
import com.norsalor.camera.R
import com.norsalor.camera.base.BaseActivity
import com.norsalor.camera.database.WaterGroup
import com.norsalor.camera.login.LoginHintDialog
import com.norsalor.camera.main.UseVIPHintDialog
import com.norsalor.camera.net.bean.Upload2AlbumBean
import com.norsalor.camera.watermask.bean.WaterFlowerTextBean
import com.norsalor.camera.watermask.bean.WaterQrCodeBean
import com.norsalor.camera.watermask.sticker.AddStickerDialog

import com.google.gson.Gson

import app.net.api.ApiManager
import app.permission2.beforeInitWithPermissionCheck
import app.permission2.onRequestPermissionsResult
import app.poster.PosterFactory
import app.settings.CameraSettings
import app.settings.TokenManager
import app.settings.WaterManager
import app.util.BitmapUtils
import app.util.CommonUtils
import app.util.LoadingDialogManager
import app.util.TrackingState
import app.asset.WatermarkRegistry

import com.lxj.xpopup.interfaces.OnConfirmListener
import com.lxj.xpopup.XPopup

import kotlinx.android.synthetic.main.activity_photo_poster_edit.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import java.io.File
import java.util.UUID

class PhotoPosterEditActivity : BaseActivity() {

    /**
     * Group being edited, assigned only in loadPoster; the click handlers read it, and onDestroy
     * checks isInitialized before acting on it.
     */
    private lateinit var waterGroup: WaterGroup
    /**
     * Copy of WaterManager's last used group, taken before loadPoster replaces it; may be null if
     * none was stored.
     */
    private var lastUsedGroup: WaterGroup? = null
    /**
     * Set by finishEditing so that the onPause which follows finish() does not write resume data
     * back after it was cleared.
     */
    private var discarded = false
    /**
     * Whether saving also uploads to the album; read from CameraSettings in initTracking and
     * written back on every updateSaveViews call.
     */
    private var saveToDaMaiAlbum = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_poster_edit)
        // Setup does not happen here: loadPoster and the click bindings run from
        // onPermissionGranted.
        beforeInitWithPermissionCheck()
    }

    override fun onDestroy() {
        // This puts back the group saved in loadPoster. If permission was never granted,
        // loadPoster never ran and the stored group is left untouched.
        if (::waterGroup.isInitialized) {
            WaterManager.setLastUsedWaterGroup(lastUsedGroup)
        }
        // 关闭正在加载弹框
        LoadingDialogManager.dismissLoading()
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the result to the permission helper's two-argument extension, which decides
        // between the grant and denial paths.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    override fun onBackPressed() {
        // Back never finishes the activity directly. Only the confirm button ("退出") runs
        // finishEditing, which also clears the resume data; the other button just closes the
        // dialog.
        XPopup.Builder(this).asConfirm("提示", "放弃此次编辑吗？", "继续编辑", "退出", object : OnConfirmListener {
            override fun onConfirm() {
                finishEditing()
            }
        }, null, false).show()
    }

    /**
     * 存储权限请求
     */
    fun requestStoragePermission() {
        beforeInitWithPermissionCheck()
    }

    /**
     * 存储权限被拒绝提示
     */
    fun showStoragePermissionHint() {
        showPermissionDialog(
            "存储权限",
            "这样才能编辑海报噢～",
            "未授予【存储权限】，无法编辑海报"
        )
    }

    /**
     * 权限授予成功回调
     */
    fun onPermissionGranted() {
        initTracking()
        loadPoster()
        bindClicks()
    }

    fun initTracking() {
        TrackingState.trackEvent(this, "posterPage_open_view")
        LoadingDialogManager.setLightStatusBar(this)
        // 是否同步到大麦相册
        saveToDaMaiAlbum = CameraSettings.isSaveToAppAlbum
        // Refreshes the checkbox and label; it also writes the value it just read back to
        // CameraSettings.
        updateSaveViews()
    }

    private fun updateSaveViews() {
        // 是否同步图标
        if (saveToDaMaiAlbum) {
            iv_check.setImageDrawable(getDrawable(R.drawable.ic_check_selected))
        } else {
            iv_check.setImageDrawable(getDrawable(R.drawable.ic_check))
        }
        // 是否同步文案
        tv_synchronize.text = if (TokenManager.isLoggedIn()) {
            "同步到小程序店铺"
        } else {
            "登录开启小程序店铺"
        }
        // Persisting on every toggle means the next editor starts with the user's last choice.
        CameraSettings.setSaveToAppAlbum(saveToDaMaiAlbum)
    }

    fun bindClicks() {
        // 返回按钮
        iv_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val currentTimeMillis = System.currentTimeMillis()
                // Debounce: a click counts only if more than 800 ms have passed since the last
                // accepted click on this view. For example, clicks at 1000, 1500 and 1900 ms
                // accept the first and third (500 ≤ 800, 900 > 800). Checkable views skip the
                // check.
                if (currentTimeMillis - iv_back.lastClickTime > 800L || iv_back is Checkable) {
                    iv_back.lastClickTime = currentTimeMillis
                    onBackPressed()
                }
            }
        })

        // 文字按钮
        ll_add_text.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - ll_add_text.lastClickTime > 800L || ll_add_text is Checkable) {
                    ll_add_text.lastClickTime = currentTimeMillis
                    // Existing selection is cleared before the new item is added.
                    postLayout.clearSelection()
                    val text = WaterFlowerTextBean(100, waterGroup.id)
                    text.type = 1
                    text.content = "点击编辑文字"
                    text.UUID = UUID.randomUUID().toString()
                    WaterManager.setLastWaterUuid(text.UUID)
                    // The new item goes into the group's list, and the whole group is re-populated
                    // into waterCons rather than adding a single view.
                    waterGroup.waters.add(text.toWater())
                    WatermarkRegistry.populateGroup(waterCons, waterGroup, this@PhotoPosterEditActivity)
                }
            }
        })

        // 小程序码
        ll_add_qr_code.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - ll_add_qr_code.lastClickTime > 800L || ll_add_qr_code is Checkable) {
                    ll_add_qr_code.lastClickTime = currentTimeMillis
                    postLayout.clearSelection()
                    // Same pattern as the text button, with an empty content and head image path.
                    val qrCode = WaterQrCodeBean(101, waterGroup.id)
                    qrCode.type = 1
                    qrCode.content = ""
                    qrCode.headImgPath = ""
                    qrCode.UUID = UUID.randomUUID().toString()
                    WaterManager.setLastWaterUuid(qrCode.UUID)
                    waterGroup.waters.add(qrCode.toWater())
                    WatermarkRegistry.populateGroup(waterCons, waterGroup, this@PhotoPosterEditActivity)
                }
            }
        })

        // 贴纸按钮
        ll_add_sticker.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - ll_add_sticker.lastClickTime > 800L || ll_add_sticker is Checkable) {
                    ll_add_sticker.lastClickTime = currentTimeMillis
                    postLayout.clearSelection()
                    // The sticker arrives later through the dialog callback. It is tagged with
                    // this group's id and the poster flag, added to the list, and placed into
                    // postLayout through PosterFactory without re-populating waterCons.
                    AddStickerDialog.show(this@PhotoPosterEditActivity, null) { water ->
                        water.groupId = waterGroup.id
                        water.isPoster = true
                        waterGroup.waters.add(water)
                        PosterFactory.addPoster(postLayout, water, this@PhotoPosterEditActivity)
                    }
                }
            }
        })

        // 保存按钮
        btn_save.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - btn_save.lastClickTime > 800L || btn_save is Checkable) {
                    btn_save.lastClickTime = currentTimeMillis
                    // Check order is: login prompt when syncing while logged out, then the VIP
                    // check, then the save. Both login dialog choices go through applySaveChoice,
                    // which repeats the VIP check. The !! relies on loadPoster having stored
                    // waterGroup as the last used group.
                    if (saveToDaMaiAlbum && !TokenManager.isLoggedIn()) {
                        LoginHintDialog(
                            {
                                TrackingState.trackEvent(this@PhotoPosterEditActivity, "confirmpage_click_login")
                                applySaveChoice(true)
                            },
                            {
                                TrackingState.trackEvent(this@PhotoPosterEditActivity, "confirmpage_click_save_discard")
                                applySaveChoice(false)
                            }
                        ).show(supportFragmentManager, LoginHintDialog::class.java.getName())
                        return
                    }
                    if (!WaterManager.isVipAllowed()) {
                        UseVIPHintDialog.showVipConfirmWithGroup(
                            this@PhotoPosterEditActivity,
                            WaterManager.getLastUsedWaterGroup()!!
                        )
                        return
                    }
                    saveImage()
                }
            }
        })

        // 选框按钮
        iv_check.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - iv_check.lastClickTime > 800L || iv_check is Checkable) {
                    iv_check.lastClickTime = currentTimeMillis
                    saveToDaMaiAlbum = !saveToDaMaiAlbum
                    updateSaveViews()
                }
            }
        })
    }

    /**
     * Called from the login dialog with the user's choice; true keeps syncing on, false turns it
     * off. The new choice is persisted before saving.
     */
    private fun applySaveChoice(saveToAlbum: Boolean) {
        if (!WaterManager.isVipAllowed()) {
            UseVIPHintDialog.showVipConfirmWithGroup(
                this,
                WaterManager.getLastUsedWaterGroup()!!
            )
            return
        }
        saveToDaMaiAlbum = saveToAlbum
        updateSaveViews()
        saveImage()
    }

    fun loadPoster() {
        LoadingDialogManager.showLoading(this, "加载中")
        // Parsed fresh from the intent on every call, so a second permission grant would rebuild
        // the group and take a new backup.
        waterGroup = Gson().fromJson(
            intent.getStringExtra("json").toString(), WaterGroup::class.java
        )
        // 加上vip水印
        WaterManager.getVipLogo()?.let {
            // The VIP logo is appended to the group when WaterManager provides one.
            waterGroup.waters.add(it.toWater())
        }
        // 备份最后使用的水印
        lastUsedGroup = WaterManager.getLastUsedWaterGroup()
        // 暂时当做最后使用的水印
        WaterManager.setLastUsedWaterGroup(waterGroup)
        Glide.with(this)
            .load(waterGroup.posterBg)
            .listener(object : RequestListener<Drawable> {
                override fun onResourceReady(
                    resource: Drawable,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Built from the drawable's intrinsic size, e.g. 1080×1920 gives "1080:1920".
                    // Applying it to all three views keeps the overlays exactly over the
                    // background.
                    val ratio = "${resource.getIntrinsicWidth()}:${resource.getIntrinsicHeight()}"
                    setViewRatio(iv_bg, ratio)
                    // 匹配水印尺寸
                    setViewRatio(postLayout, ratio)
                    setViewRatio(waterCons, ratio)
                    LoadingDialogManager.dismissLoading()
                    // Posted so that iv_bg.width is read after the new ratio has been laid out.
                    iv_bg.post(Runnable {
                        PosterFactory.addWaterGroup(
                            postLayout,
                            waterGroup,
                            this@PhotoPosterEditActivity,
                            iv_bg.width.toFloat() / App.getScreenWidth()
                        )
                        WatermarkRegistry.populateGroup(
                            waterCons,
                            waterGroup,
                            this@PhotoPosterEditActivity
                        )
                        postLayout.startBlinkAnimation()
                        // 说明没有把整个组件覆盖，需要进行缩放现实
                        if (iv_bg.width < App.getScreenWidth()) {
                            val scale = iv_bg.width.toFloat() / App.getScreenWidth().toFloat()
                            postLayout.scaleChildren(scale)
                            waterCons.scaleChildren(scale)
                        }
                    })
                    // Returning false lets Glide set the drawable into iv_bg as usual.
                    return false
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    CommonUtils.logMessage("加载失败，请重试")
                    // A failed background load closes the editor and clears the resume keys.
                    finishEditing()
                    return false
                }
            })
            .into(iv_bg)
    }

    /**
     * Flattens the editor into one bitmap. The postLayout and waterCons snapshots are combined
     * first, then iv_bg is drawn into an ARGB_8888 bitmap of its current size, and the combined
     * overlays are placed on top of it.
     */
    fun buildPosterBitmap(): Bitmap {
        val waterBitmap = postLayout.getBitmap()
        val posterView = waterCons.getBitmap()
        val posterBitmap = BitmapUtils.composite(waterBitmap, posterView, true)
        val bgTarget = Bitmap.createBitmap(
            iv_bg.getWidth(), iv_bg.getHeight(),
            Bitmap.Config.ARGB_8888
        )
        val bgCanvas = Canvas(bgTarget)
        iv_bg.draw(bgCanvas)
        val exportBitmap = BitmapUtils.composite(bgTarget, posterBitmap)
        posterBitmap.recycle()
        return exportBitmap
    }

    /**
     * Writes two images. The plain poster is saved with saveBitmap(…, false) and its file is
     * returned. A second copy has a watermark drawn from the last used group JSON; it is saved
     * with the one-argument saveBitmap and then recycled.
     */
    fun exportFile(): File {
        val srcBitmap = buildPosterBitmap()
        val earFile =
            CommonUtils.saveBitmap(
                srcBitmap,
                false
            )
        val galleryFile = BitmapUtils.drawWatermark(
            // 海报bitmap
            srcBitmap,
            // 获取水印组
            WaterManager.getLastUsedGroupJson()
        )
        CommonUtils.saveBitmap(
            galleryFile
        )
        galleryFile.recycle()
        // Throws if saveBitmap returned null for the plain poster.
        return earFile!!
    }


    /**
     * Sets discarded before clearing both resume keys and finishing, so the onPause caused by
     * finish() leaves them empty.
     */
    private fun finishEditing() {
        discarded = true
        val preferences: SharedPreferences =
            App.sharedPreferences
        val editor = preferences.edit()
        editor.putString("sp_key_water_group_resume", "")
        editor.putString("sp_key_path_list_resume", "")
        editor.apply()
        finish()
    }

    override fun onPause() {
        super.onPause()
        // Stores the edited group's JSON under the resume key so editing can continue later; the
        // path list key is not touched here.
        if (!discarded) {
            val preferences: SharedPreferences =
                App.sharedPreferences
            val editor = preferences.edit()
            editor.putString(
                "sp_key_water_group_resume",
                WaterManager.getLastUsedGroupJson()
            )
            editor.apply()
        }
    }

    private fun saveImage() {
        TrackingState.trackEvent(
            this,
            "posterPage_click_save",
            mapOf(
                "isSave2DaMaiAlbum" to "${saveToDaMaiAlbum}-",
                "template_id" to "${waterGroup.id}-"
            )
        )
        LoadingDialogManager.showLoading(this, "保存中")
        // Exporting runs synchronously on the main thread while the loading dialog shows.
        val galleryFile = exportFile()
        // Without syncing, the returned poster file is deleted at once; only the watermarked copy
        // saved in exportFile remains.
        if (!saveToDaMaiAlbum) {
            galleryFile.delete()
            saveSucceeded()
            return
        }
        // The upload runs in GlobalScope, so it is not cancelled when the activity is destroyed.
        GlobalScope.launch {
            val albumBean = Upload2AlbumBean(
                "",
                "",
                WaterManager.getLastUsedGroupJson(),
                width = 0,
                height = 0,
                size = 0
            )
            // On success, the "id" from the response and the poster file go to
            // App.uploadAlbumFile. On failure, the file is deleted and the error message is shown.
            ApiManager.uploadToAlbum(
                albumBean,
                { result ->
                    App.uploadAlbumFile(
                        result.data!!.get("id")!!.asLong,
                        albumBean,
                        arrayOf(galleryFile)
                    )
                    saveSucceeded()
                }) { result ->
                galleryFile.delete()
                onSaveFinished(result)
            }
        }
    }

    /**
     * Failure path of the upload: it still reports RESULT_OK, appends a note to the error message
     * and clears the resume data.
     */
    private fun onSaveFinished(message: String) {
        runOnUiThread {
            LoadingDialogManager.dismissLoading()
            CommonUtils.logMessage(message + "，图片已保存至本地")
            setResult(RESULT_OK)
            finishEditing()
        }
    }

    private fun saveSucceeded() {
        // Both completion paths post to the UI thread because the upload callbacks may arrive off
        // the main thread.
        runOnUiThread {
            CommonUtils.logMessage("保存成功")
            setResult(RESULT_OK)
            LoadingDialogManager.dismissLoading()
            finishEditing()
        }
    }

    /**
     * 设置当前View比例、注意：只有ConstraintLayout根下才能用
     */
    private fun setViewRatio(view: View, dimensionRatio: String) {
        // Throws ClassCastException if the view's parent is not a ConstraintLayout. Assigning the
        // params back triggers a new layout pass.
        val layoutParams = (view.layoutParams as ConstraintLayout.LayoutParams)
        layoutParams.dimensionRatio = dimensionRatio
        view.setLayoutParams(layoutParams)
    }
}
