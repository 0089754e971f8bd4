/*
 * Edits a list of photo paths from the intent under one shared watermark layer and GL filter, then
 * saves each photo as a composite image and can upload it. A photo is loaded with Glide into
 * capturedBitmap and the GPUImageView, and it is cropped to the watermark group's fixed ratio when
 * the group has one. The GL surface callbacks size the watermark layer to match the view. Saving
 * runs takePic on a background coroutine, then onCaptureFinished checks login and VIP state,
 * handleCapturedBitmap writes and uploads the file, and finishSave drops the saved path and loads
 * the next one. In tab 0, pendingTake keeps this chain going through the list; in tab 1, only the
 * shown photo is saved. onPause stores the group JSON and the remaining paths in shared
 * preferences, and exitEditor clears them.
 */
package com.norsalor.camera.activity

import com.ralnevia.base.kotlin_ext.lastClickTime
import com.ralnevia.base.kotlin_ext.observeLiveData
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.doOnNextLayout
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
import com.norsalor.camera.net.bean.Upload2AlbumBean
import com.norsalor.camera.watermask.WaterMarkVM
import com.norsalor.camera.watermask.WatermarkDialog
import com.norsalor.camera.watermask.WatermarkViewGroup
import com.norsalor.camera.watermask.bean.WaterFlowerTextBean
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import app.filter.BaseGlFilter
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
import app.filter.popup.FilterPopup
import app.asset.WatermarkRegistry
import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.GPUImageSurfaceCallback
import jp.co.cyberagent.android.gpuimage.GPUImageView
import jp.co.cyberagent.android.gpuimage.setGPUImageSurfaceCallback
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File
import java.util.UUID

/**
 * ListEditPhotoActivity - 照片列表编辑Activity
 * 用于编辑多张照片并应用相同的水印和滤镜
 */
class ListEditPhotoActivity : BaseActivity(), ViewModelStoreOwner, GPUImageSurfaceCallback {

    /**
     * 当前选择的照片索引
     */
    private var photoIndex = 0
    /**
     * Assigned in observeWatermarkViewModel, which onCreate calls before it first uses the view
     * model to show or remove the watermark group.
     */
    private lateinit var watermarkVM: WaterMarkVM
    /**
     * This is a separate offscreen GPUImage used only by takePic to render the saved bitmap. The
     * on-screen GPUImageView keeps its own filter.
     */
    private val filterManager by lazy {
        GPUImage(this)
    }
    /**
     * 是否同步上传
     */
    private var uploadEnabled = true
    /**
     * 照片路径列表
     */
    private var photoPaths: ArrayList<String>? = null
    
    /**
     * 是否正在处理当前图片
     */
    @Volatile
    private var isCapturing = false
    
    /**
     * Besides the base behaviour, this re-renders the preview so a new intensity shows at once.
     */
    override fun setFilterIntensity(intensity: Float) {
        super.setFilterIntensity(intensity)
        findViewById<GPUImageView>(R.id.image_gl_surface_view)
            .requestRender()
    }
    
    /**
     * 对当前图片应用滤镜并进入保存流程
     */
    private fun takePic() {
        // Guards against a second capture while one is still running, for example from a double
        // layout callback. onCaptureFinished clears the flag before it hands off to the UI thread.
        if (isCapturing) {
            return
        }
        isCapturing = true
        
        // The filter render runs off the UI thread; onCaptureFinished moves back to it with
        // runOnUiThread.
        GlobalScope.launch {
            // The saved image always uses FilterStore's currently selected effect, not whatever
            // filter the preview view holds.
            filterManager.setFilter(
                FilterStore.getSelectedFilterEffect()
            )
            // The capture filters capturedBitmap, the bitmap stored by the last load callback,
            // cropped to the group's ratio when it has a fixed one.
            filterManager.setImage(capturedBitmap)
            var bmpWithFilter = filterManager.getBitmapWithFilterApplied(capturedBitmap, false)
            onCaptureFinished(bmpWithFilter)
        }
    }

    /**
     * Holds the bitmap from the latest Glide load, or its cropped copy. takePic reads it on a
     * coroutine thread.
     */
    private var capturedBitmap: Bitmap? = null

    /**
     * Moves by offset and clamps to the list bounds, then loads that path. With index 0 and offset
     * -1 it stays at 0. After finishSave removes the last entry, index 2 in a list now of size 2
     * is clamped to 1. An offset of 0 reloads whatever path now sits at photoIndex.
     */
    private fun switchPhoto(offset: Int) {
        // Outside tab 0, each photo starts with the index-0 filter on the preview and no
        // watermark.
        if (tabPosition != 0) {
            resetFilter()
            watermarkVM.removeWaterMark()
        }
        photoIndex += offset
        if (photoIndex >= photoPaths!!.size) {
            photoIndex = photoPaths!!.size - 1
        } else if (photoIndex <= 0) {
            photoIndex = 0
        }
        Glide.with(this)
            .asBitmap()
            .load(
                photoPaths!![photoIndex],
            )
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?,
                ) {
                    // A recycled bitmap cannot be drawn or cropped, so this load is ignored.
                    if (resource.isRecycled) {
                        return
                    }
                    capturedBitmap = resource

                    //读取当前水印组
                    val waterGroup: WaterGroup? = watermarkVM.groupLiveData.value as WaterGroup?

                    //如果是固定比例的模式
                    if (waterGroup != null && waterGroup.hasFixedRatio()) {
                        //获取比例
                        val ratio = if (waterGroup.isOnlySupport34) {
                            // A group that only supports 3:4 uses width/height 0.75, whatever
                            // oneRatioSupport holds.
                            0.75f
                        } else {
                            val convert: Int = waterGroup.oneRatioSupport
                            // Ratios are width divided by height: 1 gives 1.0, 2 gives 0.75, and 3
                            // gives 9/16 = 0.5625.
                            when (convert) {
                                1 -> {
                                    //1:1
                                    1.0f
                                }

                                2 -> {
                                    //3:4
                                    0.75f
                                }

                                3 -> {
                                    //9:16
                                    0.5625f
                                }

                                else -> {
                                    // Any other value keeps the source shape; a 3000x4000 photo
                                    // gives 0.75.
                                    resource.width.toFloat() / resource.height
                                }
                            }
                        }

                        //设置控件的比例
                        findViewById<GPUImageView>(R.id.image_gl_surface_view).setRatio(ratio)
                        //根据比例裁剪图片
                        val cropToAspect = BitmapUtils.cropToAspect(
                            resource,
                            ratio
                        )
                        // The cropped copy replaces the loaded bitmap, so the saved image has the
                        // same crop as the preview.
                        capturedBitmap = cropToAspect
                        //设置裁剪后的图片
                        findViewById<GPUImageView?>(R.id.image_gl_surface_view)
                            .setImage(cropToAspect)

                    }
                    //否则：图片有多大显示的框就是多大
                    else {
                        // Without a fixed ratio the view takes the photo's own shape, for example
                        // 4000x3000 gives 1.333.
                        findViewById<GPUImageView>(R.id.image_gl_surface_view).setRatio(
                            1.0f * resource.width / resource.height
                        )
                        findViewById<GPUImageView?>(R.id.image_gl_surface_view)
                            .setImage(resource)
                    }
                    // This chains the batch save. With pendingTake set, every finished load starts
                    // a capture, and finishSave loads the next photo, until the list is used up or
                    // an upload fails. The capture waits for the view's next layout; when that
                    // gives it a new size, onSurfaceSizeChanged starts it once the watermark layer
                    // has that size too.
                    findViewById<GPUImageView>(R.id.image_gl_surface_view).doOnNextLayout {
                        val layer = findViewById<WatermarkViewGroup>(R.id.waterCons).layoutParams
                        // When the GL view already has the layer's size, no size change will
                        // follow, so the pending capture starts here.
                        if (it.width == layer.width && it.height == layer.height) takePicIfPending()
                    }
                }
            })
        // The next arrow is shown only while a later photo exists. The previous arrow is shown
        // only past index 0. The counter is 1-based, so index 0 of 3 reads "1/3".
        if (photoIndex < photoPaths!!.size - 1) {
            findViewById<ImageView>(R.id.iv_next).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.iv_next).visibility = View.INVISIBLE
        }
        if (photoIndex == 0) {
            findViewById<ImageView>(R.id.iv_previous).visibility = View.INVISIBLE
        } else {
            findViewById<ImageView>(R.id.iv_previous).visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.tv_count).setText(
            (photoIndex + 1).toString() + "/" + photoPaths!!.size,
        )
    }

    /**
     * Each time the surface is created, the preview filter is reset to filter index 0. The flag
     * makes the first photo load only once; runOnUiThread is used because switchPhoto touches
     * views and Glide.
     */
    override fun onSurfaceCreated() {

        resetFilter()

        //只执行一次
        if (!hintShown) {
            hintShown = true
            runOnUiThread {
                switchPhoto(0)
            }
        }
    }
    /**
     * A batch save (pendingTake) already showed the loading dialog when Save was pressed, so it is
     * shown here only for a single save.
     */
    private fun handleCapturedBitmap(capturedBitmap: Bitmap) {

        if (!pendingTake) {
            showSavingDialog()
        }

        // The file is written before the sync check, so a failed upload can delete it.
        val composite = buildSaveFile(capturedBitmap)

        // 如果未选择同步上传
        if (!uploadEnabled) {
            // With sync off, the file returned by buildSaveFile is deleted and the flow goes
            // straight to finishSave without a network call.
            composite.delete()
            finishSave()
            return
        }
        GlobalScope.launch {
            // The upload carries only the last used group's JSON; the other fields of the bean are
            // empty strings or zeros.
            val group = WaterManager.getLastUsedGroupJson()
            val bean = Upload2AlbumBean("", "", group, width = 0, height = 0, size = 0, video_sec = 0)
            ApiManager.uploadToAlbum(bean, {
                // The success payload must hold an "id" entry; the new media id links the saved
                // file to the album entry through App.uploadAlbumFile.
                val mediaId = it.data!!.get("id")!!.asLong
                App.uploadAlbumFile(mediaId, bean, arrayOf(composite))
                this@ListEditPhotoActivity.runOnUiThread {
                    // finishSave changes the list and views, so it is posted to the UI thread.
                    finishSave()
                }
            }, {
                // On failure the local file is deleted and onUploadFailed ends the batch by
                // clearing pendingTake.
                composite.delete()
                this@ListEditPhotoActivity.onUploadFailed(it)
            })
        }
    }

    /**
     * The watermark layer is resized to the size reported by the GL view, then the current filter
     * is applied again. This runs on the UI thread because it changes layout params. A pending
     * batch capture is posted, so it runs after the layer's layout at the new size.
     */
    override fun onSurfaceSizeChanged(width: Int, height: Int) {
        runOnUiThread {
            //调整尺寸
            val layoutParams = findViewById<WatermarkViewGroup>(R.id.waterCons).layoutParams
            layoutParams.width = width
            layoutParams.height = height
            findViewById<WatermarkViewGroup>(R.id.waterCons).setLayoutParams(layoutParams)
            //去设置滤镜
            this.applyCurrentFilter()
            findViewById<WatermarkViewGroup>(R.id.waterCons).post { takePicIfPending() }
        }
    }

    /**
     * 是否正在退出
     */
    @Volatile
    private var exiting = false
    /**
     * exiting is set before finish() so that onPause, which follows, skips writing the resume data
     * cleared just below.
     */
    private fun exitEditor() {
        exiting = true

        //清除缓存
        val edit = App.sharedPreferences.edit()
        edit.putString("sp_key_water_group_resume", "")
        edit.putString("sp_key_path_list_resume", "")
        edit.apply()
        finish()
    }

    /**
     * Keeps the base activity's filter handling and also pushes the filter to the preview, then
     * re-renders.
     */
    override fun applyFilter(filter: BaseGlFilter) {
        super.applyFilter(filter)
        findViewById<GPUImageView?>(R.id.image_gl_surface_view)
            .setFilter(filter)

        findViewById<GPUImageView?>(R.id.image_gl_surface_view)
            .requestRender()
    }

    private var exitDialog: AlertDialog? = null
    /**
     * 0 is the "apply to all photos" tab and 1 the "current photo only" tab, matching the two hint
     * texts.
     */
    private var tabPosition = 0
    /**
     * True only during a batch save from tab 0. It is cleared by a VIP refusal or an upload
     * failure, which stops the next photo from being captured.
     */
    private var pendingTake = false
    private var hintPopup: PopupWindow? = null

    /**
     * Runs on the coroutine thread after rendering; all work after resetting isCapturing is posted
     * to the UI thread.
     */
    private fun onCaptureFinished(bitmap: Bitmap) {
        isCapturing = false
        runOnUiThread {
            // With sync off no account is needed, and a logged-in user can sync, so both skip the
            // login dialog.
            if (!uploadEnabled || TokenManager.isLoggedIn()) {
                //VIP检测
                val vipAllowed = WaterManager.isVipAllowed()
                if (vipAllowed) {
                    handleCapturedBitmap(bitmap)
                } else {
                    stopSaveProgress()
                    // Clearing pendingTake means no further photo in the batch is captured after
                    // the VIP prompt.
                    pendingTake = false
                    UseVIPHintDialog.showVipConfirmWithGroup(
                        this@ListEditPhotoActivity, WaterManager.getLastUsedWaterGroup()!!
                    )
                }
                return@runOnUiThread
            }
            //终止保存
            stopSaveProgress()
            // The first callback is tracked as the login choice. When VIP is allowed it turns sync
            // on and saves this bitmap. The second callback turns sync off and saves locally only.
            // In both cases a refused VIP check shows the upgrade prompt instead.
            LoginHintDialog({
                TrackingState.trackEvent(this@ListEditPhotoActivity, "confirmpage_click_login")
                //VIP检测
                val vipAllowed = WaterManager.isVipAllowed()
                if (vipAllowed) {
                    //显示保存的框框
                    showSavingDialog()
                    //设置为选中
                    uploadEnabled = true
                    updateSyncViews()
                    // After login, the bitmap is saved here whenever the list still holds
                    // photos.
                    if (photoPaths != null && photoPaths!!.isNotEmpty()) {
                        handleCapturedBitmap(bitmap)
                    }
                } else {
                    // 非VIP用户显示升级提示
                    UseVIPHintDialog.showVipConfirmWithGroup(
                        this@ListEditPhotoActivity, WaterManager.getLastUsedWaterGroup()!!
                    )
                }
            }, {
                TrackingState.trackEvent(this@ListEditPhotoActivity, "confirmpage_click_save_discard")
                //检查VIP情况
                val vipAllowed = WaterManager.isVipAllowed()
                if (vipAllowed) {
                    //显示保存的框框
                    showSavingDialog()
                    //设置为未选中
                    uploadEnabled = false
                    updateSyncViews()
                    handleCapturedBitmap(bitmap)
                } else {
                    // 非VIP用户显示升级提示
                    UseVIPHintDialog.showVipConfirmWithGroup(
                        this@ListEditPhotoActivity, WaterManager.getLastUsedWaterGroup()!!
                    )
                }
            }).show(
                supportFragmentManager,
                LoginHintDialog::class.java.getName()
            )
        }
    }

    /**
     * In tab 1, one saved photo ends the editor. Otherwise the saved path is removed and
     * switchPhoto(0) loads the photo that moved into its index.
     */
    private fun finishSave() {
        if (tabPosition == 1) {
            CommonUtils.Companion.logMessage("保存成功")
            //只编辑了一张照片的情况
            if (photoPaths!!.size == 1) {
                exitEditor()
            } else {
                //还有其他的照片，显示下一张
                photoPaths!!.removeAt(photoIndex)
                switchPhoto(0)

                //保存成功，取消弹窗
                stopSaveProgress()
            }
            return
        }

        //是否是最后一张
        if (photoIndex < photoPaths!!.size - 1) {

            //还有其他的照片，显示下一张
            photoPaths!!.removeAt(photoIndex)
            // The loading text shows how many paths remain after the removal.
            LoadingDialogManager.updateLoadingText("保存中...还剩：${photoPaths!!.size}张")
            switchPhoto(0)
            return
        }
        CommonUtils.Companion.logMessage("保存成功")
        // openAlbumAfterSave starts false and nothing in this file sets it true.
        if (openAlbumAfterSave) {
            //打开相册集页面
            startActivity(
                Intent(
                    this@ListEditPhotoActivity,
                    PhotoCollectionActivity::class.java,
                ),
            )
        }
        exitEditor()
    }

    /**
     * 是否保存后要打开相册
     */
    private var openAlbumAfterSave = false

    private fun stopSaveProgress() {
        LoadingDialogManager.dismissLoading()
    }

    /**
     * Back always asks first. Confirming calls exitEditor, which also clears the stored resume
     * data.
     */
    override fun onBackPressed() {
        //弹窗处理
        exitDialog = AlertDialog.Builder(this)
            .setMessage("返回将丢失编辑的内容")
            .setPositiveButton("返回", { _: DialogInterface?, _: Int ->
                exitEditor()
            })
            .setNegativeButton("取消", null)
            .create()
        exitDialog?.show()
    }

    private fun bindClickListeners() {
        // 返回按钮
        findViewById<View>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val view = v as android.widget.ImageView
                val currentTime = System.currentTimeMillis()
                // Clicks closer than 800 ms to the last accepted one are ignored: clicks at 1000
                // and 1500 ms give 500, so the second is dropped. Checkable views skip this check.
                if ((currentTime - view.lastClickTime.toLong()) > 800L || view is android.widget.Checkable) {
                    view.lastClickTime = currentTime

                    onBackPressed()
                }
            }
        })

        // 同步开关
        findViewById<View>(R.id.iv_check).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val view = v as android.widget.ImageView
                val currentTime = System.currentTimeMillis()
                if ((currentTime - view.lastClickTime.toLong()) > 800L || view is android.widget.Checkable) {
                    view.lastClickTime = currentTime

                    // The new state is drawn and persisted to CameraSettings by updateSyncViews.
                    uploadEnabled = !uploadEnabled
                    updateSyncViews()
                }
            }
        })

        // 水印按钮
        findViewById<View?>(R.id.tv_water).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val view = v as TextView
                val currentTime = System.currentTimeMillis()
                if ((currentTime - view.lastClickTime.toLong()) > 800L || view is android.widget.Checkable) {
                    view.lastClickTime = currentTime

                    // The dialog edits the group through the shared view model, whose
                    // groupLiveData observer redraws the layer.
                    WatermarkDialog.Companion.open(
                        this@ListEditPhotoActivity,
                        watermarkVM
                    )
                }
            }
        })

        // 滤镜按钮
        findViewById<View?>(R.id.tv_filter).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val view = v as TextView
                val currentTime = System.currentTimeMillis()
                if ((currentTime - view.lastClickTime.toLong()) > 800L || view is android.widget.Checkable) {
                    view.lastClickTime = currentTime

                    FilterPopup(this@ListEditPhotoActivity)
                        .showPopup(DisplayUtils.scaleByDensity(55))
                }
            }
        })

        // 添加文本按钮
        findViewById<View?>(R.id.tv_addText).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val view = v as TextView
                val currentTime = System.currentTimeMillis()
                if ((currentTime - view.lastClickTime.toLong()) > 800L || view is android.widget.Checkable) {
                    view.lastClickTime = currentTime

                    TrackingState.trackEvent(this@ListEditPhotoActivity, "upload_click_tag")
                    // A text watermark gets a fresh UUID, and that UUID is recorded as the last
                    // one used. If there is no group yet, a new group with id 1001 is created
                    // holding only this text; otherwise the text is appended to the existing
                    // group's waters.
                    val text = WaterFlowerTextBean(100L, 1001L)
                    text.UUID = UUID.randomUUID().toString()
                    WaterManager.setLastWaterUuid(text.UUID)
                    text.content = "点击编辑文字"

                    if (WaterManager.getLastUsedWaterGroup() == null) {
                        WaterManager.setLastUsedWaterGroup(WaterGroup(
                            1001L, "一键加字", false, false, false,
                            arrayListOf(text.toWater()), 0L, true
                        ))
                    } else {
                        WaterManager.getLastUsedWaterGroup()!!.waters.add(text.toWater())
                    }

                    // The layer is rebuilt directly from the updated group, without going through
                    // the view model.
                    WatermarkRegistry.populateGroup(
                        findViewById<WatermarkViewGroup>(R.id.waterCons),
                        WaterManager.getLastUsedWaterGroup(),
                        this@ListEditPhotoActivity
                    )
                }
            }
        })

        // 保存按钮
        findViewById<View?>(R.id.btn_save).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val view = v as Button
                val currentTime = System.currentTimeMillis()
                if ((currentTime - view.lastClickTime.toLong()) > 800L || view is android.widget.Checkable) {
                    view.lastClickTime = currentTime

                    val group = WaterManager.getLastUsedWaterGroup()

                    TrackingState.trackEvent(
                        this@ListEditPhotoActivity,
                        "upload_click_confirm", mapOf(
                            "isSave2DaMaiAlbum" to "${this@ListEditPhotoActivity.uploadEnabled.toString()}-",
                            "daMaiId" to "${group?.id ?: " "}-",
                        )
                    )

                    //显示保存的框框
                    if (tabPosition == 0) {
                        showSavingDialog()
                        //全保存
                        pendingTake = true
                        //从0开始保存
                        photoIndex = 0
                        switchPhoto(0)
                    } else {
                        // Tab 1 captures only the photo currently shown.
                        takePic()
                    }
                }
            }
        })

        // 下一张按钮
        findViewById<View>(R.id.iv_next).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The arrows are not debounced; switchPhoto clamps the index, so extra clicks at
                // either end only reload the same photo.
                switchPhoto(1)
            }
        })

        // 上一张按钮
        findViewById<View>(R.id.iv_previous).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                switchPhoto(-1)
            }
        })
        findViewById<TabLayout>(R.id.tab_layout).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // The selected position is read back from the TabLayout rather than from the tab
                // argument.
                tabPosition = findViewById<TabLayout>(R.id.tab_layout).selectedTabPosition
                showTabHint()
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })
    }

    /**
     * The "data" string list is the only input. When it is missing or empty, exitEditor sets
     * exiting, and onCreate returns right after this call.
     */
    private fun readIntentData() {
        val extras = intent
        photoPaths = extras.getStringArrayListExtra("data")
        if (photoPaths == null || photoPaths!!.isEmpty()) {
            CommonUtils.Companion.logMessage("数据为空！")
            exitEditor()
        }
    }

    private fun setupPopupWindow() {
        // The popup is transparent and closes on outside touch. Dismissing it drops the pending
        // auto-hide message so a stale timer does not fire later.
        hintPopup = PopupWindow(this)
        hintPopup?.apply {
            contentView = LayoutInflater.from(this@ListEditPhotoActivity)
                .inflate(R.layout.layout_tab_detail, null)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            isOutsideTouchable = true
        }
        hintPopup?.setOnDismissListener {
            hintHandler?.removeMessages(1)
        }
    }

    /**
     * Binds the view model to this activity, so it survives configuration changes, and observes
     * its three live values.
     */
    private fun observeWatermarkViewModel() {
        watermarkVM = ViewModelProvider(this).get(
            WaterMarkVM::class.java,
        )
        observeLiveData(
            this,
            watermarkVM.groupLiveData,
            { group ->
                if (group != null) {
                    val waterCons = findViewById<WatermarkViewGroup>(R.id.waterCons)
                    // The layer is filled in a post, so the populate runs on a later pass of the
                    // message queue.
                    waterCons.post { //展示水印组
                        WatermarkRegistry.populateGroup(
                            waterCons, group,
                            this
                        )
                    }

                    // The color-card hint is shown only on first use and only when the group holds
                    // that watermark id; containWaterId returns -1 for absent. The flag is cleared
                    // once the hint is shown, so it appears once.
                    if (AppConfigStore.isFirstUseColorCard && group.containWaterId(103L) != -1) {
                        //提示颜色卡
                        findViewById<WatermarkViewGroup>(R.id.waterCons).post {
                            val guidePopWindow =
                                GuidePopWindow(
                                    this,
                                    findViewById<WatermarkViewGroup>(R.id.waterCons),
                                    true,
                                    "color_card"
                                )
                            guidePopWindow.showHintFor("点击色卡可以选择更多颜色哦～")
                            AppConfigStore.setFirstUseColorCard(false)
                        }
                    } else if (WaterManager.containsWater102() && AppConfigStore.isFirstUseVipLogo) {
                        //提示切换logo
                        val clickViewofVip =
                            findViewById<WatermarkViewGroup>(R.id.waterCons).getVipLogoView()
                        if (clickViewofVip != null) {
                            clickViewofVip.post {
                                val guidePopWindow =
                                    GuideLeftPopWindow(
                                        this,
                                        clickViewofVip,
                                        "vip_logo"
                                    )
                                guidePopWindow.showHint("点击修改专属logo")

                                AppConfigStore.setFirstUseVipLogo(false)
                            }
                        }
                    }
                }
            },
        )
        observeLiveData(
            this,
            watermarkVM.emptyLiveData,
            { isEmpty ->
                if (isEmpty) {
                    // An empty signal clears the layer's views, which is what removeWaterMark
                    // leads to here.
                    findViewById<WatermarkViewGroup>(R.id.waterCons).clearViews()
                }
            },
        )
        observeLiveData(
            this,
            watermarkVM.vipLiveData,
            {
                // Any value from vipLiveData simulates a click on the layer's VIP logo.
                findViewById<WatermarkViewGroup>(R.id.waterCons).clickVipLogo()
            },
        )
    }

    /**
     * The sync state is restored from settings and written back at once by updateSyncViews.
     */
    private fun setupTabLayout() {
        //获取状态
        uploadEnabled = CameraSettings.isSaveToAppAlbum
        updateSyncViews()
        // Tabs and the counter appear only for more than one photo. A single photo keeps
        // tabPosition 0, so Save takes the batch path, and the batch ends after that one photo.
        if (photoPaths!!.size > 1) {
            //显示部分交互效果
            findViewById<TabLayout>(R.id.tab_layout).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_count).visibility = View.VISIBLE
            tabPosition = 0
        }
    }

    private fun updateSyncViews() {
        if (uploadEnabled) {
            findViewById<ImageView>(R.id.iv_check).setImageDrawable(
                getDrawable(
                    R.drawable.icon_checked,
                ),
            )
        } else {
            findViewById<ImageView>(R.id.iv_check).setImageDrawable(
                getDrawable(
                    R.drawable.icon_uncheck,
                ),
            )
        }
        // The label depends on login state. It is only refreshed when this method runs, for
        // example after a toggle or a login-dialog choice.
        findViewById<TextView>(R.id.tv_synchronize)
            .setText(if (TokenManager.isLoggedIn()) "同步到小程序店铺" else "登录开启小程序店铺")

        CameraSettings.setSaveToAppAlbum(uploadEnabled)
    }

    /**
     * Called from both the layout callback and the resize post; only a batch save in progress
     * turns these into captures.
     */
    private fun takePicIfPending() {
        if (pendingTake) {
            takePic()
        }
    }

    /**
     * The file was written locally before the upload failed; the message reports that the local
     * save succeeded. The error text is not shown.
     */
    private fun onUploadFailed(error: String) {
        runOnUiThread {
            stopSaveProgress()
            pendingTake = false
            CommonUtils.Companion.logMessage("当前图片保存成功，但上传失败")
        }
    }

    /**
     * This changes only the preview filter. takePic still renders with FilterStore's selected
     * effect.
     */
    private fun resetFilter() {
        val view = findViewById<GPUImageView?>(R.id.image_gl_surface_view)
        view.setFilter(
            FilterStore.createEffect(
                FilterStore.selectFilter(0),
            ),
        )
    }

    /**
     * The watermark layer is drawn to a bitmap and composited over the filtered capture, and the
     * result is saved. The layer bitmap is recycled once it has been merged. A second image with
     * the group JSON drawn on it is saved and recycled as well. Only the first file is returned
     * and used for upload.
     */
    private fun buildSaveFile(capturedBitmap: Bitmap): File {
        val water =
            findViewById<WatermarkViewGroup>(R.id.waterCons).getBitmap()
        val composite = BitmapUtils.composite(capturedBitmap, water)
        val saveFile = CommonUtils.Companion.saveBitmap(composite, false)
        water.recycle()
        val debugBitmap =
            BitmapUtils.drawWatermark(composite, WaterManager.getLastUsedGroupJson())
        CommonUtils.Companion.saveBitmap(debugBitmap)
        debugBitmap.recycle()
        // saveBitmap's result is forced non-null, so a failed save throws here.
        return saveFile!!
    }

    private fun applyCurrentFilter() {
        this.applyFilter(
            FilterStore.getSelectedFilterEffect(),
        )
    }

    private fun showSavingDialog() {
        LoadingDialogManager.showLoading(this, "保存中")
    }
    /**
     * Despite its name, this flag is what lets onSurfaceCreated load the first photo only once.
     */
    private var hintShown = false
    /**
     * Any message dismisses the hint popup; showTabHint sends message 1 with a delay as its
     * auto-hide timer.
     */
    private var hintHandler: Handler? = Handler(object : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            hintPopup?.dismiss()
            return true
        }
    })

    private val tabHintText = "每一步操作将应用到所有图片中"
    private val photoHintText = "每一步操作只应用到当前图片中"

    /**
     * The old auto-hide timer is removed first, so quickly switching tabs still gives the newest
     * hint a full 3 seconds.
     */
    private fun showTabHint() {
        hintHandler?.removeMessages(1)
        hintPopup?.apply {
            // 更新文本
            if (tabPosition == 0) {
                contentView.findViewById<TextView>(R.id.tv_hint).text = tabHintText
            } else {
                contentView.findViewById<TextView>(R.id.tv_hint).text = photoHintText
            }
            // 显示在tab层级下方，水平居中
            val tab = findViewById<TabLayout>(R.id.tab_layout)
                .getTabAt(tabPosition)!!.view
            // The content is measured unconstrained to get its width. The popup is then centered
            // under the selected tab: a 300 px tab and a 200 px popup give an x offset of 50.
            contentView.measure(
                View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED
            )
            showAsDropDown(
                tab, (tab.measuredWidth - contentView.measuredWidth) / 2, 0
            )

            // 3秒后隐藏
            hintHandler?.sendEmptyMessageDelayed(1, 3000)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super<BaseActivity>.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_edit_photo)

        val decorView = getWindow().getDecorView()
        val uiOptions = 8192
        decorView.systemUiVisibility = uiOptions // 设定状态栏字体颜色(深黑)

        // The intent is read before any view setup so that an empty list can stop onCreate early.
        readIntentData()
        if (exiting) {
            return
        }
        // This callback delivers onSurfaceCreated() when the surface is ready and
        // onSurfaceSizeChanged() with its size.
        findViewById<GPUImageView>(R.id.image_gl_surface_view).setGPUImageSurfaceCallback(this)
        findViewById<GPUImageView>(R.id.image_gl_surface_view)
            .setScaleType(GPUImage.ScaleType.CENTER_INSIDE)
        findViewById<GPUImageView>(R.id.image_gl_surface_view)
            .setBackgroundColor(
                1.0f,
                1.0f,
                1.0f,
            )
        // observeWatermarkViewModel assigns watermarkVM, so it has to run before the group is
        // applied or removed below.
        observeWatermarkViewModel()
        setupTabLayout()
        bindClickListeners()
        setupPopupWindow()

        TrackingState.trackEvent(this, "upload_view")

        //水印显示
        if (WaterManager.getLastUsedWaterGroup() == null) {
            //没有水印组：移除水印
            watermarkVM.removeWaterMark()
        } else {
            watermarkVM
                .applyWaterGroup(
                    WaterManager.getLastUsedWaterGroup()!!
                )
        }
    }

    /**
     * The handler is cleared and nulled before the popup is dismissed, so the dismiss listener's
     * removeMessages call becomes a no-op.
     */
    override fun onDestroy() {
        stopSaveProgress()
        exitDialog?.dismiss()
        exitDialog = null
        hintHandler?.removeCallbacksAndMessages(null)
        hintHandler = null
        hintPopup?.dismiss()
        hintPopup = null
        super<BaseActivity>.onDestroy()
    }

    private var firstFocus = true
    /**
     * Focus can return many times, for example after another screen closes, but the tab hint is
     * shown only on the first gain, and only when the tabs are visible.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        //屏幕焦点的改变（页面结束跳转的时候会回调，第一次页面显示的时候也会回调）
        if (hasFocus && firstFocus) {
            firstFocus = false
            //显示tab提示
            val tabLayout = findViewById<TabLayout>(R.id.tab_layout)
            if (tabLayout.visibility == View.VISIBLE) {
                showTabHint()
            }
        }
    }

    /**
     * Unless the editor is exiting, the current group JSON and the remaining paths are saved. In a
     * batch this list has already had its saved photos removed.
     */
    override fun onPause() {
        super.onPause()

        //如果当前页面正在退出
        if (exiting) {
            return
        }
        //保存当前列表中的所有水印，方便用户下次进来的时候继续编辑
        val edit = App.sharedPreferences.edit()
        edit.putString("sp_key_water_group_resume", WaterManager.getLastUsedGroupJson())
        edit.putString("sp_key_path_list_resume", Gson().toJson(photoPaths))
        edit.apply()
    }
}
