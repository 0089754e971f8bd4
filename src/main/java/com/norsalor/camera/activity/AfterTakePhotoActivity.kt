/*
 * Shows a captured photo on a GPUImage preview with the selected filter, lays the last-used
 * watermark group over it, and on save renders, merges, rotates and stores the result. The photo
 * arrives through the static bitmap2 field, which onCreate needs before anything else. When the
 * surface first reports its size, the watermark container is resized and the group is applied
 * through WaterMarkVM, whose LiveData observers fill the container. A save click or auto-save runs
 * takePic, which filters the photo off-screen. onBitmapReady then passes it through the login and
 * VIP dialogs to uploadNow, which writes files, optionally uploads to the album, and finishes with
 * a result.
 */
package com.norsalor.camera.activity

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.ViewGroup
import android.widget.Button
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.norsalor.camera.App
import com.norsalor.camera.R
import com.norsalor.camera.album.PhotoCollectionActivity
import com.norsalor.camera.base.BaseActivity
import com.norsalor.camera.base.GuideLeftPopWindow
import com.norsalor.camera.base.GuidePopWindow
import com.norsalor.camera.database.WaterGroup
import com.norsalor.camera.login.LoginHintDialog
import com.norsalor.camera.main.UseVIPHintDialog
import com.norsalor.camera.net.bean.AlbumBean
import com.norsalor.camera.net.bean.Upload2AlbumBean
import com.norsalor.camera.watermask.WaterMarkVM
import com.norsalor.camera.watermask.WatermarkDialog
import com.norsalor.camera.watermask.WatermarkViewGroup
import com.norsalor.camera.watermask.bean.WaterFlowerTextBean
import com.google.gson.Gson
import app.asset.WatermarkRegistry
import app.filter.BaseGlFilter
import app.filter.popup.FilterPopup
import app.net.api.ApiManager
import app.settings.AppConfigStore
import app.settings.CameraSettings
import app.settings.FilterStore
import app.settings.TokenManager
import app.settings.WaterManager
import app.util.BitmapUtils
import app.util.CommonUtils
import app.util.DisplayUtils
import app.util.LoadingDialogManager
import app.util.TrackingState
import com.ralnevia.base.kotlin_ext.observeLiveData
import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.GPUImageSurfaceCallback
import jp.co.cyberagent.android.gpuimage.GPUImageView
import jp.co.cyberagent.android.gpuimage.setGPUImageSurfaceCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.util.UUID

/**
 * 拍照后，
 *  选择水印，
 *  选择是否保存拍摄的照片，
 *  保存到相册
 */
class AfterTakePhotoActivity : BaseActivity(), ViewModelStoreOwner, GPUImageSurfaceCallback {
    /**
     * The photo to edit is passed in through this static field, not the intent; onCreate
     * dereferences it with !!, so it must be set before the activity starts, and onDestroy clears
     * it unless the activity is being recreated.
     */
    companion object {
        var bitmap2: Bitmap? = null
    }

    /**
     * initViewModel assigns it during onCreate, before the click listeners, the watermark dialog
     * or the surface setup use it.
     */
    lateinit var watermarkVM: WaterMarkVM

    /**
     * Holds the back-confirmation dialog so onDestroy can dismiss it and not leave it attached to
     * a finished window.
     */
    var saveDialog: AlertDialog? = null

    /**
     * When true, showSaveSuccess also opens PhotoCollectionActivity before finishing, on the
     * branch where no album name is passed.
     */
    var openAlbumAfterSave: Boolean = false

    // Returned to the camera as "login_dialog_shown" (BaseActivity.setLoginResult).
    var loginDialogShown = false

    /**
     * The watermark group on this photo, loaded from WaterManager in initFromIntent; null means
     * saveBitmapLocal stores the filtered photo without merging a watermark layer, and the
     * add-text button creates or extends it.
     */
    var waterGroup: WaterGroup? = null

    /**
     * Every size change resizes the watermark container to the rendered surface so the layer
     * covers the same area as the image; the willDrawWater guard makes the group setup and
     * auto-save run only on the first report.
     */
    override fun onSurfaceSizeChanged(width: Int, height: Int) {
        findViewById<ViewGroup>(R.id.waterCons).layoutParams.width = width
        findViewById<ViewGroup>(R.id.waterCons).layoutParams.height = height
        if (!willDrawWater) {
            willDrawWater = true
            runOnUiThread {
                //初始化。水印布局做好后，添加最后使用的水印。
                val g = waterGroup
                if (g != null) {
                    // Applying the group makes the groupLiveData observer fill the container;
                    // rotateTo is posted so it runs after the views are queued, using the intent's
                    // rotation and the surface size.
                    watermarkVM.applyWaterGroup(g)
                    findViewById<WatermarkViewGroup>(R.id.waterCons).post {
                        findViewById<WatermarkViewGroup>(R.id.waterCons).rotateTo(
                            rotation,
                            width,
                            height
                        )
                    }
                }
                // With auto-save on, the save button's path runs by itself. It is posted after the
                // watermark posts above, so the layer holds its watermarks, laid out at this size,
                // when it is drawn.
                if (CameraSettings.isAutoSave) findViewById<WatermarkViewGroup>(R.id.waterCons).post { takePic() }
            }
        }
    }

    /**
     * Degrees from the "key_rotation" extra, default 0; saving turns images by 360 - rotation,
     * e.g. 90 gives 270 and 0 gives a full 360 turn.
     */
    var rotation = 0
    /**
     * False until the first surface size arrives; once true, later size callbacks only resize the
     * container.
     */
    var willDrawWater = false

    /**
     * Set on the UI thread in takePic and cleared on the coroutine thread in onBitmapReady, so the
     * write must be visible across threads; it stops a save click and auto-save from starting two
     * captures at once.
     */
    @Volatile
    var isTakingPic = false

    /**
     * Builds a separate GPUImage that renders bitmap2 off-screen with the currently selected
     * filter, on a GlobalScope coroutine, so the saved result does not depend on the on-screen
     * surface; the filtered copy goes to onBitmapReady.
     */
    private fun takePic() {
        if (isTakingPic) {
            return
        }
        isTakingPic = true
        GlobalScope.launch {
            val asyncImageCapture = GPUImage(this@AfterTakePhotoActivity)

            asyncImageCapture.setFilter(FilterStore.getSelectedFilterEffect())

            asyncImageCapture.setImage(bitmap2)

            // false leaves bitmap2 unrecycled, so the preview can keep showing it after the
            // capture.
            val bmp = asyncImageCapture.getBitmapWithFilterApplied(bitmap2, false)

            this@AfterTakePhotoActivity.onBitmapReady(bmp)
        }
    }

    /**
     * Keeping bitmap2 during a configuration change lets the recreated instance's onCreate find
     * the photo.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (!isChangingConfigurations) bitmap2 = null
        saveDialog?.dismiss()
        saveDialog = null
    }

    /**
     * After the base class changes the intensity, requestRender makes the preview draw it.
     */
    override fun setFilterIntensity(value: Float) {
        super.setFilterIntensity(value)
        findViewById<GPUImageView>(R.id.image_gl_surface_view).requestRender()
    }

    /**
     * Mirrors the filter chosen through the base class onto the preview and redraws it.
     */
    override fun applyFilter(filter: BaseGlFilter) {
        super.applyFilter(filter)
        findViewById<GPUImageView>(R.id.image_gl_surface_view).setFilter(filter)
        findViewById<GPUImageView>(R.id.image_gl_surface_view).requestRender()
    }

    /**
     * super is never called, so back leaves only after the user confirms in this dialog that edits
     * will be lost.
     */
    override fun onBackPressed() {
        saveDialog = AlertDialog.Builder(this)
            .setMessage("返回将丢失编辑的内容")
            .setPositiveButton("返回") { dialog, which ->
                finish()
            }
            .setNegativeButton("取消", null)
            .create()
        saveDialog?.show()
    }

    /**
     * Order matters: initFromIntent sets iSaveToAlbum and rotation before updateSaveState draws
     * the check icon, and initViewModel must run before any surface callback calls
     * applyWaterGroup.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_edit_photo)
        window.decorView.systemUiVisibility = 8192
        findViewById<GPUImageView>(R.id.image_gl_surface_view).setGPUImageSurfaceCallback(this)
        findViewById<GPUImageView>(R.id.image_gl_surface_view).setBackgroundColor(1f, 1f, 1f)
        initFromIntent()
        updateSaveState()
        initViewModel()
        bindClickListeners()
        findViewById<GPUImageView>(R.id.image_gl_surface_view).setScaleType(GPUImage.ScaleType.CENTER_INSIDE)
        // The preview keeps the photo's aspect, e.g. a 3000×4000 bitmap gives a ratio of 0.75.
        findViewById<GPUImageView>(R.id.image_gl_surface_view).setRatio(bitmap2!!.width.toFloat() / bitmap2!!.height)
        findViewById<GPUImageView>(R.id.image_gl_surface_view).setImage(bitmap2)

    }

    /**
     * True uploads to the app album after saving; false keeps only local files. updateSaveState
     * persists each change to CameraSettings.
     */
    private var iSaveToAlbum = true

    /**
     * Parsed from the "data" extra; while it is null, saveBitmapLocal also stores an extra copy
     * with the group's watermark drawn in.
     */
    private var albumBean: AlbumBean? = null

    /**
     * A non-empty "data" JSON extra forces album saving and stores that choice; a missing or empty
     * extra keeps the stored setting.
     */
    private fun initFromIntent() {
        iSaveToAlbum = CameraSettings.isSaveToAppAlbum
        intent.getStringExtra("data")?.let {
            if (it.isNotEmpty()) {
                val gson = Gson()
                albumBean = gson.fromJson(it, AlbumBean::class.java)
                iSaveToAlbum = true
                CameraSettings.setSaveToAppAlbum(iSaveToAlbum)
            }
        }
        rotation = intent.getIntExtra("key_rotation", 0)
        waterGroup = WaterManager.getLastUsedWaterGroup()
    }

    private fun initViewModel() {
        watermarkVM = ViewModelProvider(this).get(WaterMarkVM::class.java)
        // Each new group is posted into the container, then at most one first-use hint is shown:
        // the colour-card hint when containWaterId(103) isn't -1, otherwise the logo hint; each
        // flag is cleared after its hint so it appears once.
        observeLiveData(this, watermarkVM.groupLiveData) {
            if (it != null) {
                findViewById<WatermarkViewGroup>(R.id.waterCons).post {
                    WatermarkRegistry.populateGroup(
                        findViewById(R.id.waterCons),
                        it,
                        this
                    )
                }
                if (AppConfigStore.isFirstUseColorCard && it.containWaterId(103) != -1) {
                    //色卡的提示
                    findViewById<WatermarkViewGroup>(R.id.waterCons).post {
                        GuidePopWindow(
                            this,
                            findViewById<WatermarkViewGroup>(R.id.waterCons),
                            true,
                            "color_card"
                        ).showHintFor(
                            "点击色卡可以选择更多颜色哦～"
                        )
                        AppConfigStore.setFirstUseColorCard(false)
                    }

                } else if (WaterManager.containsWater102() && AppConfigStore.isFirstUseVipLogo) {
                    //专属logo修改按钮的提示
                    val resLogo = findViewById<WatermarkViewGroup>(R.id.waterCons).getVipLogoView()
                    // With no logo view there is no hint, and the first-use flag stays set for a
                    // later group.
                    if (resLogo != null) {
                        resLogo.post {
                            GuideLeftPopWindow(
                                this,
                                resLogo,
                                "vip_logo"
                            ).showHint(
                                "点击修改专属logo"
                            )

                            AppConfigStore.setFirstUseVipLogo(false)
                        }
                    }
                }
            }
        }

        // A true value removes every watermark view from the container; false is ignored.
        observeLiveData(this, watermarkVM.emptyLiveData) {
            if (it) {
                findViewById<WatermarkViewGroup>(R.id.waterCons).clearViews()
            }
        }

        // Any emission, whatever its value, forwards a click to the container's logo view.
        observeLiveData(this, watermarkVM.vipLiveData) {
            findViewById<WatermarkViewGroup>(R.id.waterCons).clickVipLogo()
        }
    }

    /**
     * All listeners share the same debounce through the lastClickTime stored on the view: with
     * taps at 1000, 1500 and 1900 ms, the second is dropped and the third accepted, since 900 >
     * 800 measured from the last accepted tap; Checkable views skip the check.
     */
    private fun bindClickListeners() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            val now = System.currentTimeMillis()
            if (now - it.lastClickTime > 800L || it is Checkable) {
                it.lastClickTime = now
                onBackPressed()
            }
        }
        findViewById<ImageView>(R.id.iv_check).setOnClickListener {
            val now = System.currentTimeMillis()
            if (now - it.lastClickTime > 800L || it is Checkable) {
                it.lastClickTime = now
                // Flips the save target and goes through updateSaveState so the icon and the
                // stored setting stay in step.
                iSaveToAlbum = !iSaveToAlbum
                updateSaveState()
            }
        }
        findViewById<TextView>(R.id.tv_water).setOnClickListener {
            val now = System.currentTimeMillis()
            if (now - it.lastClickTime > 800L || it is Checkable) {
                it.lastClickTime = now
                WatermarkDialog.open(this, watermarkVM)
            }
        }
        findViewById<TextView>(R.id.tv_filter).setOnClickListener {
            val now = System.currentTimeMillis()
            if (now - it.lastClickTime > 800L || it is Checkable) {
                it.lastClickTime = now
                FilterPopup(this).showPopup(DisplayUtils.scaleByDensity(55))
            }
        }
        findViewById<TextView>(R.id.tv_addText).setOnClickListener {
            val now = System.currentTimeMillis()
            if (now - it.lastClickTime > 800L || it is Checkable) {
                it.lastClickTime = now
                TrackingState.trackEvent(
                    this@AfterTakePhotoActivity, "editPage_click_tag"
                )
                //添加文字
                //在最后面添加一个字
                val wa = WaterFlowerTextBean(100, 1001)
                wa.UUID = UUID.randomUUID().toString()
                WaterManager.setLastWaterUuid(wa.UUID)
                wa.content = "点击编辑文字"

                // With no group, a new one holding only this text is stored as last used and read
                // back, so waterGroup is the stored instance; otherwise the text is appended to
                // the existing group's list.
                if (waterGroup == null) {
                    WaterManager.setLastUsedWaterGroup(
                        WaterGroup(
                            1001,
                            "一键加字",
                            waters = mutableListOf(wa.toWater()),
                            saveTime = 0L,
                            supportAdd = true
                        )
                    )
                    waterGroup = WaterManager.getLastUsedWaterGroup()
                } else {
                    waterGroup!!.waters.add(wa.toWater())
                }

                // Refills the container directly rather than through the view model, so the new
                // text shows at once.
                WatermarkRegistry.populateGroup(
                    findViewById(R.id.waterCons),
                    waterGroup,
                    this
                )
            }
        }
        findViewById<Button>(R.id.btn_save).setOnClickListener {
            val now = System.currentTimeMillis()
            if (now - it.lastClickTime > 800L || it is Checkable) {
                it.lastClickTime = now
                //监听保存
                val groupIdText =
                    "${WaterManager.getLastUsedWaterGroup()?.id ?: " "}-"
                TrackingState.trackEvent(
                    this@AfterTakePhotoActivity, "editPage_click_save", mapOf(
                        "isSave2DaMaiAlbum" to "$iSaveToAlbum-",
                        "daMaiId" to groupIdText
                    )
                )
                takePic()
            }
        }
    }

    /**
     * Runs on the coroutine thread, so the flag is cleared there and the dialogs are built on the
     * UI thread. An album save without a login first asks through LoginHintDialog: agree keeps the
     * album upload, deny switches to local only. Every path then needs isVipAllowed, otherwise the
     * VIP confirm for the last-used group is shown instead of saving.
     */
    private fun onBitmapReady(bitmap: Bitmap) {
        isTakingPic = false

        runOnUiThread {
            if (iSaveToAlbum && TokenManager.isLoggedIn().not()) {
                // Sent back to the camera with the result when the page finishes.
                loginDialogShown = true
                LoginHintDialog(agree = {
                    TrackingState.trackEvent(
                        this@AfterTakePhotoActivity, "confirmpage_click_login"
                    )
                    if (WaterManager.isVipAllowed()) {
                        iSaveToAlbum = true
                        updateSaveState()
                        uploadNow(bitmap)
                    } else {
                        UseVIPHintDialog.showVipConfirmWithGroup(
                            this,
                            WaterManager.getLastUsedWaterGroup()!!,
                        )
                    }
                }, deny = {
                    TrackingState.trackEvent(
                        this@AfterTakePhotoActivity, "confirmpage_click_save_discard"
                    )
                    if (WaterManager.isVipAllowed()) {
                        iSaveToAlbum = false
                        updateSaveState()
                        uploadNow(bitmap)
                    } else {
                        UseVIPHintDialog.showVipConfirmWithGroup(
                            this,
                            WaterManager.getLastUsedWaterGroup()!!,
                        )
                    }
                }).show(supportFragmentManager, LoginHintDialog::class.java.name)
            } else {
                //不用询问用户登录意向，直接进入保存流程
                if (WaterManager.isVipAllowed()) {
                    uploadNow(bitmap)
                } else {
                    UseVIPHintDialog.showVipConfirmWithGroup(
                        this,
                        WaterManager.getLastUsedWaterGroup()!!,
                    )
                }
            }
        }
    }

    /**
     * Redraws the check icon for the current choice, sets the label from the login state, and
     * stores the choice, so it carries over to the next photo.
     */
    private fun updateSaveState() {
        if (iSaveToAlbum) {
            findViewById<ImageView>(R.id.iv_check).setImageDrawable(getDrawable(R.drawable.checked_save))
        } else {
            findViewById<ImageView>(R.id.iv_check).setImageDrawable(getDrawable(R.drawable.ic_un_check_c_swap))
        }

        findViewById<TextView>(R.id.tv_synchronize).text =
            if (TokenManager.isLoggedIn()) "同步到小程序店铺"
            else "登录开启小程序店铺"

        CameraSettings.setSaveToAppAlbum(iSaveToAlbum)
    }

    /**
     * Shows loading and writes files on a background coroutine. The local branch hands the files
     * to saveFilesLocal and counts the save. The album branch uploads a bean holding the group
     * JSON with zero sizes. On success it takes the "id" from the response data as a Long and
     * hands it, the bean and the files to App.uploadAlbumFile; on failure it handles the files
     * locally and reports the error text.
     */
    private fun uploadNow(bitmap: Bitmap) {
        LoadingDialogManager.showLoading(this, "保存中")
        GlobalScope.launch {
            val imgs = saveBitmapLocal(bitmap)
            if (!iSaveToAlbum) {
                saveFilesLocal(imgs)
                // Counts saves without a login; the camera reads the limit on return (request 18).
                AppConfigStore.setWithoutLoginSavePic()
                showSaveSuccess()
            } else {
                val ub = Upload2AlbumBean(
                    "", "",
                    WaterManager.getLastUsedGroupJson(),
                    width = 0, height = 0, size = 0
                )
                ApiManager.uploadToAlbum(
                    ub, {
                        App.uploadAlbumFile(
                            it.data!!.get("id")!!.asLong, ub, imgs
                        )
                        showSaveSuccess()
                    },
                    {
                        //保存失败就保存本地
                        saveFilesLocal(imgs)
                        showSaveSuccessAndFinish(it)
                    }
                )
            }
        }
    }

    /**
     * Shows the failure text followed by the saved-locally note, returns RESULT_OK with the login
     * flag, and closes the page.
     */
    private fun showSaveSuccessAndFinish(toast: String) {
        runOnUiThread {
            LoadingDialogManager.dismissLoading()
            CommonUtils.logMessage("$toast，图片已保存至本地")
            setLoginResult(RESULT_OK, loginDialogShown)
            finish()
        }
    }

    /**
     * Both callers here pass no album name, so the login result is returned and the album page may
     * be opened; loading is dismissed and the page closes either way.
     */
    private fun showSaveSuccess(createdAlbum: String? = null) {
        runOnUiThread {
            CommonUtils.logMessage("保存成功")
            if (createdAlbum != null) {
                setResult(RESULT_OK, Intent().apply {
                    putExtra("result_album_bean", createdAlbum)
                })
            } else {
                setLoginResult(RESULT_OK, loginDialogShown)
                if (openAlbumAfterSave) {
                    val intent = Intent(this, PhotoCollectionActivity::class.java)
                    startActivity(intent)
                }
            }
            LoadingDialogManager.dismissLoading()
            finish()
        }
    }

    /**
     * Separate from the override that takes a BaseGlFilter: it sets the filter at index 0 of
     * FilterStore on the preview once the GL surface exists.
     */
    private fun applyFilter() {
        val f = FilterStore.selectFilter(0)
        val glFilter = FilterStore.createEffect(f)
        findViewById<GPUImageView>(R.id.image_gl_surface_view).setFilter(glFilter)
    }

    override fun onSurfaceCreated() {
        applyFilter()
    }

    /**
     * Null entries, such as the missing watermark file when there is no group, are skipped.
     */
    private fun saveFilesLocal(imgs: Array<File?>) {
        imgs.forEach {
            if (it != null) CommonUtils.deleteFileAndScan(it, false)
        }
    }

    /**
     * 返回保存好的文件：0原图，1图+水印
     */
    private suspend fun saveBitmapLocal(bitmap: Bitmap): Array<File?> {
        // Returns [photo rotated by 360 - rotation, merged photo with watermark layer or null].
        // With a group, the container is captured on the main thread, since views may only be read
        // there, and composited onto the filtered bitmap; the plain photo is saved rotated, and
        // the merged one is rotated and then saved. With no albumBean, a third copy with the group
        // JSON drawn in is saved and recycled; it is not in the returned array.
        val afterRotatedBitmap: File?
        var file: File? = null
        val bittmapWithWa: Bitmap
        if (waterGroup == null) {
            bittmapWithWa = bitmap
            afterRotatedBitmap = CommonUtils.saveBitmap(bittmapWithWa, false, 360 - rotation)
        } else {
            val waBitmap = withContext(Dispatchers.Main) {
                findViewById<WatermarkViewGroup>(R.id.waterCons).getBitmap()
            }
            val mergedBitmap = BitmapUtils.composite(
                bitmap, waBitmap
            )
            afterRotatedBitmap = CommonUtils.saveBitmap(bitmap, false, 360 - rotation)
            bittmapWithWa = BitmapUtils.rotateBitmap(
                mergedBitmap, 360f - rotation
            )
            file = CommonUtils.saveBitmap(bittmapWithWa, false)
        }

        if (albumBean == null) {
            val mixBitmap: Bitmap
            // If the in-memory bitmap is already recycled, the copy is decoded from the saved
            // watermark file, or from the plain file when there is none.
            if (bittmapWithWa.isRecycled) {
                val tempBitmap =
                    if (file != null) BitmapFactory.decodeFile(file.path) else BitmapFactory.decodeFile(afterRotatedBitmap!!.path)
                mixBitmap = BitmapUtils.drawWatermark(
                    tempBitmap,
                    WaterManager.getLastUsedGroupJson()
                )
            } else {
                mixBitmap = BitmapUtils.drawWatermark(
                    bittmapWithWa, WaterManager.getLastUsedGroupJson()
                )
            }
            CommonUtils.saveBitmap(mixBitmap)
            mixBitmap.recycle()
        }

        return arrayOf(afterRotatedBitmap, file)
    }


}
