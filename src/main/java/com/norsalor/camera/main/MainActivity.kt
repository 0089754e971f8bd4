/*
 * Runs the camera shooting screen on top of GPUImageBaseActivity, which owns the preview and calls
 * back here through prepareCapture, onPhotoTaken and onRecordStateChanged to switch the controls
 * between idle, capturing and recording layouts. onCreate wires the orientation listener, the
 * progress listener, the shared popup, the click listeners and the LiveData observers, then asks
 * for permissions. Settings live in singletons such as CameraSettings, WaterManager, FilterStore
 * and AppConfigStore, which these methods read and write directly. The aspect ratio in
 * CameraRadioViewModel.radioLiveData decides the preview height, the gray or white theme and where
 * the reference hint sits. JSON handed in through the intent or App.paramMap goes through
 * handleResultAction, and the photo preview comes back through onActivityResult with request code
 * 18.
 */
package com.norsalor.camera.main

import com.ralnevia.base.kotlin_ext.isViewVisible
import com.ralnevia.base.kotlin_ext.observeLiveData
import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide
import com.norsalor.camera.App
import com.norsalor.camera.R
import com.norsalor.camera.activity.AfterTakePhotoActivity
import com.norsalor.camera.activity.ListEditPhotoActivity
import app.net.api.ApiManager
import app.net.api.ResultCallback
import com.norsalor.camera.base.GPUImageBaseActivity
import com.norsalor.camera.base.GuidePopWindow
import com.norsalor.camera.database.WaterGroup
import com.norsalor.camera.login.LoginHintAfterSavedDialog
import com.norsalor.camera.login.LoginHintDialog
import app.settings.AppConfigStore
import app.settings.CameraSettings
import app.settings.CameraState
import app.settings.FilterStore
import app.settings.TokenManager
import app.settings.UserManager
import app.settings.WaterManager
import com.norsalor.camera.net.bean.HomeBuildPicBean
import com.norsalor.camera.net.bean.ShootPageIconBean
import com.norsalor.camera.net.bean.ShootPageIconResponse
import app.util.CommonUtils
import app.util.DisplayUtils
import app.util.LoadingDialogManager
import app.util.RecentMediaLocator
import app.util.TrackingState
import com.norsalor.camera.view.AProgressView
import com.norsalor.camera.view.CameraFocus
import com.norsalor.camera.view.CircleImageView
import com.norsalor.camera.view.CountDownPop
import com.wefika.horizontalpicker.HorizontalPicker
import com.norsalor.camera.view.TouchedImageView
import com.norsalor.camera.view.TriangleView
import com.norsalor.camera.view.VerticalSeekBar
import com.norsalor.camera.vms.CameraRadioViewModel
import com.norsalor.camera.vms.CameraRadioViewModel.AspectRatio
import com.norsalor.camera.watermask.WaterMarkVM
import com.norsalor.camera.watermask.WatermarkDialog
import com.norsalor.camera.watermask.WatermarkViewGroup
import com.google.gson.Gson

import com.norsalor.camera.render.GPUImagePreview
import app.permission.main.afterHasPermissionAudioWithPermissionCheck
import app.permission.main.afterPermissionWithPermissionCheck
import app.permission.main.onRequestPermissionsResult
import app.permission.main.onStartTakePhotoWithPermissionCheck
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine

/**
 * Serves as the click listener for the ratio and more-settings toolbar icons, branching on view id
 * in onImageViewClick, and receives the reference-picture choices from BuildPicDialog.
 */
class MainActivity : GPUImageBaseActivity(), TouchedImageView.ImageViewClickListener, BuildPicDialog.BuildPicListener {
    /**
     * Supplies getWidthForRatio, whose result is used as the preview container height; the
     * selected ratio itself is read from the static CameraRadioViewModel.radioLiveData.
     */
    private lateinit var cameraViewModel: CameraRadioViewModel
    /**
     * Its groupLiveData, emptyLiveData and vipLiveData drive the watermark overlay through
     * observeViewModels.
     */
    lateinit var watermarkVM: WaterMarkVM
    /**
     * One popup holds both the ratio chooser and the settings panel, and onImageViewClick shows
     * one and hides the other; it is assigned in setupPopupWindow during onCreate, and any earlier
     * access throws UninitializedPropertyAccessException.
     */
    lateinit var popupWindow: PopupWindow
    /**
     * Id and path of the newest photo, refreshed in each onResume while storage permission is
     * held; null means none was found, and the theme methods then show a placeholder icon instead
     * of a border.
     */
    private var psImageInfo: Pair<Long, String>? = null
    /**
     * Filled by the shoot-page icon request in handleIntent and kept even when the icon is not
     * shown.
     */
    var shootPageIconBean: ShootPageIconBean? = null
    private lateinit var orientationListener: OrientationEventListener
    /**
     * Set by onOverTime and cleared only in states 4 and 5 of onRecordStateChanged; while it is
     * true, takePhoto2 will not call startRecording.
     */
    private var recordFinished = false // 录制是否已经完成，防止回调多次
    /**
     * The chosen reference picture; the help-line image follows it on every ratio change, and
     * hideBuildPicHint sets it back to null.
     */
    var buildPicBean: HomeBuildPicBean? = null
    /**
     * True while the gray theme is applied; applyWhiteTheme and applyGrayTheme flip it, so
     * repeated ratio events for the same theme change nothing.
     */
    private var defaultLayout = true // 默认布局

    override fun getLayoutResId(): Int {
        return R.layout.activity_main
    }

    /**
     * These four factories hand the base activity its views by id, so each id must exist in
     * activity_main.
     */
    override fun createCameraFocus(): CameraFocus {
        return findViewById(R.id.photograph_focus)
    }

    override fun createVerticalSeekBar(): VerticalSeekBar {
        return findViewById(R.id.photograph_light_seek)
    }

    override fun createLightLayout(): LinearLayout {
        return findViewById(R.id.photograph_light_layout)
    }

    override fun createRecordButton(): AProgressView {
        return findViewById(R.id.recordBtn2)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the close button hidden until privacy is agreed; showCameraControls repeats the
        // same check so that restoring the controls later does not reveal it.
        if (!App.privacyAgreed) {
            findViewById<TouchedImageView>(R.id.tiv_camera_close).isVisible = false
        }
        TrackingState.trackEvent(this, "shootPage_view")
        // Sorts the device angle into four buckets, for example 100° gives 270 and 200° gives 180;
        // the -1 branch only catches values outside 0..359.
        orientationListener = object : OrientationEventListener(this) {
            override fun onOrientationChanged(orientation: Int) {
                if (orientation != ORIENTATION_UNKNOWN) {
                    // When WaterManager.isFixedOverride() is true the watermark keeps its current
                    // rotation, whatever the device angle.
                    if (!WaterManager.isFixedOverride()) {
                        val rotation = when {
                            orientation > 315 || orientation <= 45 -> 0
                            orientation in 46..135 -> 270
                            orientation in 136..225 -> 180
                            orientation in 226..315 -> 90
                            else -> -1
                        }
                        // Rotation needs a laid-out preview (width > 0). It is also skipped when
                        // the bucket already equals WaterManager.getRatio(), so a stream of sensor
                        // events within one bucket rotates only once.
                        if (rotation != -1 && gpuImagePreview.width > 0 && WaterManager.getRatio() != rotation) {
                            findViewById<WatermarkViewGroup>(R.id.waterCons)
                                .rotateTo(rotation, gpuImagePreview.width, gpuImagePreview.height)
                        }
                    }
                }
            }
        }
        // Both view models must exist before applyDefaultRatio and observeViewModels run further
        // down.
        watermarkVM = ViewModelProvider(this).get(WaterMarkVM::class.java)
        cameraViewModel = ViewModelProvider(this).get(CameraRadioViewModel::class.java)
        // Progress arrives in milliseconds and is shown through formatRecordTime, for example
        // 65000 becomes "1:05".
        findViewById<AProgressView>(R.id.recordBtn2).listener = object : AProgressView.ProgressListener {
            override fun onProgressChanged(progress: Int, max: Int) {
                findViewById<TextView>(R.id.tv_record_time).text = formatRecordTime(progress)
            }

            // Reached when recording hits its limit; the flag makes sure startRecording is called
            // only once per take even if the view reports the limit again.
            override fun onOverTime() {
                if (recordFinished) {
                    return
                }
                recordFinished = true
                startRecording()
            }

            override fun onReady() {}
        }
        // This is an assignment, so it also clears any other system UI flags that were set on the
        // decor view.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        // The first sizing uses the 3:4 height, before any ratio has been picked.
        applyDefaultRatio()
        setupPopupWindow()
        bindClickListeners()
        observeViewModels()
        // The picker index is stored as CameraSettings.captureMode; index 1 needs the audio
        // permission first, and takePhoto2 treats 0 as a photo and any other index as a recording.
        findViewById<HorizontalPicker>(R.id.bottomPicker).setOnItemSelectedListener(object : HorizontalPicker.OnItemSelected {
            override fun onItemSelected(index: Int) {
                CameraSettings.captureMode = index
                if (index == 1) {
                    afterHasPermissionAudioWithPermissionCheck()
                } else {
                    findViewById<ImageView>(R.id.recordBtn).isVisible = true
                }
            }
        })
        // Permission checks come last, after all views and observers are ready for the results.
        afterPermissionWithPermissionCheck()
    }

    /**
     * Most buttons get a listener object built with the view, 800L and this activity; only the
     * toolbar and recordBtn2 handlers are written here.
     */
    fun bindClickListeners() {
        // Both icons route to onImageViewClick, which decides by view id whether to show the
        // settings panel or the ratio chooser.
        findViewById<TouchedImageView>(R.id.tiv_camera_more_setting).setImageViewClickListener(this)
        findViewById<TouchedImageView>(R.id.tiv_camera_ratio).setImageViewClickListener(this)
        findViewById<TouchedImageView>(R.id.tiv_camera_close).setImageViewClickListener(object : TouchedImageView.ImageViewClickListener {
            override fun onImageViewClick(view: View) {
                finish()
            }
        })

        findViewById<TouchedImageView>(R.id.tiv_camera_switch).setImageViewClickListener(object : TouchedImageView.ImageViewClickListener {
            override fun onImageViewClick(view: View) {
                resetPreviewRotation()
            }
        })

        findViewById<TouchedImageView>(R.id.tiv_camera_build_pic).setImageViewClickListener(object : TouchedImageView.ImageViewClickListener {
            override fun onImageViewClick(view: View) {
                BuildPicDialog.show(this@MainActivity)
            }
        })

        // recordBtn and recordBtn2 are separate shutter views; recordBtn2 calls onShutterPressed
        // directly, which applies the VIP check and the countdown.
        findViewById<ImageView>(R.id.recordBtn).let { it.setOnClickListener(MainActionClickListener(it, 800L, this)) }
        findViewById<AProgressView>(R.id.recordBtn2).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onShutterPressed()
            }
        })

        findViewById<LinearLayout>(R.id.cameraFilterLL).let { it.setOnClickListener(OpenPanelClickListener(it, 800L, this)) }

        findViewById<LinearLayout>(R.id.cameraPSll).let { it.setOnClickListener(UploadClickListener(it, 800L, this)) }

        findViewById<LinearLayout>(R.id.cameraWaterLL).let { it.setOnClickListener(WatermarkDialogClickListener(it, 800L, this)) }

        findViewById<LinearLayout>(R.id.cameraWaterLL2).let { it.setOnClickListener(WatermarkClickListener(it, 800L, this)) }

        findViewById<LinearLayout>(R.id.cameraAlbumLL).let { it.setOnClickListener(PhotoCollectionClickListener(it, 800L, this)) }

        findViewById<LinearLayout>(R.id.ll_record_delete).let { it.setOnClickListener(RecordButtonClickListener(it, 800L, this)) }

        findViewById<LinearLayout>(R.id.ll_record_ok).let { it.setOnClickListener(AfterRecordClickListener(it, 800L, this)) }

        findViewById<ImageView>(R.id.iv_build_pic_hint_close).let { it.setOnClickListener(ImageClickListener(it, 800L, this)) }

        findViewById<ImageView>(R.id.iv_build_pic_hint_text).let { it.setOnClickListener(ToggleTextClickListener(it, 800L, this)) }

        findViewById<ImageView>(R.id.iv_shoot_page_icon).let { it.setOnClickListener(ShootPageIconClickListener(it, 800L, this)) }
    }

    /**
     * Applies the stored filter to both the base activity state and the preview, so both start out
     * in step.
     */
    override fun initViews() {
        // 默认滤镜
        val effect = FilterStore.getSelectedFilterEffect()
        applyFilter(effect)
        gpuImagePreview.setFilter(effect)
    }

    /**
     * Gives the base class the current overlay as a bitmap for video; it may be null.
     */
    override fun getWatermarkBitmap(): Bitmap? {
        val group = findViewById<WatermarkViewGroup>(R.id.waterCons)
        return group.getVideoWaterMaskBitmap()
    }

    /**
     * setIntent makes later getIntent calls see the new extras; only App.paramMap is consumed
     * here, and handleIntent does not run again.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        consumePendingJson()
    }

    /**
     * Request codes: 17 comes back from the album picker in openAlbum, 18 from the photo preview
     * opened by openAfterTakePhoto, and 666 from the list editor started here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 从相册选择完成返回时，自动跳转到页面列表
        if (requestCode == 17 && resultCode == RESULT_OK && data != null) {
            val intent = Intent(this, ListEditPhotoActivity::class.java)
            // Forwards the selected paths under the key the picker uses for its result and waits
            // on 666, which is handled below.
            intent.putExtra("data", data.getStringArrayListExtra("extra_result_selection_path"))
            startActivityForResult(intent, 666)
        }
        // After the list editor or the preview, the watermark group and filter are read again from
        // their stores so the preview shows what the stores now hold.
        if (requestCode == 666 || requestCode == 18) {
            watermarkVM.applyWaterGroup(WaterManager.getLastUsedWaterGroup())
            gpuImagePreview.setFilter(FilterStore.getSelectedFilterEffect())
        }
        // 从预览页面返回时，按登录与会员状态弹出提示
        if (requestCode == 18 && resultCode == RESULT_OK && data != null) {
            // If the user is logged in, not VIP, and the preview reports it showed the login
            // dialog, the first VIP hint is shown; otherwise, if the save limit without login is
            // reached and no dialog was shown there, a login hint appears whose first callback
            // opens the second VIP hint.
            if (TokenManager.isLoggedIn() && !UserManager.isVip() && data.getBooleanExtra("login_dialog_shown", false)) {
                VIPHint2Dialog.show(this, 1)
            } else if (AppConfigStore.isWithoutLoginSavePicLimitReached && !data.getBooleanExtra("login_dialog_shown", false)) {
                LoginHintAfterSavedDialog(
                    {
                        VIPHint2Dialog.show(this, 2)
                    }, { }
                ).show(supportFragmentManager, LoginHintDialog::class.java.name)
            }
        }
        // A successful 777 result goes through the same reset as a discarded recording (state 5).
        if (requestCode == 777 && resultCode == RESULT_OK) {
            onRecordStateChanged(5)
        }
        if (requestCode == 19) {
            watermarkVM.applyWaterGroup(WaterManager.getLastUsedWaterGroup())
        }
    }

    /**
     * An empty grantResults array leaves granted true, so the camera restart also runs then; after
     * that, the result always goes on to the permission dispatcher.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        var granted = true
        for (i in grantResults) { // 要是所有权限被授予，则更新界面
            if (i != PackageManager.PERMISSION_GRANTED) {
                granted = false
                break
            }
        }
        // 全部权限被授予后重新开启相机
        if (granted) {
            findViewById<GPUImagePreview>(R.id.gpu_preview).restartCamera()
        }
        onRequestPermissionsResult(requestCode, grantResults)
    }

    override fun onResume() {
        super.onResume()
        // Once camera and storage are both granted, for example after the user comes back from the
        // system settings, the full-screen permission overlay and its stub view are removed.
        val window = permissionPopup
        if (window != null && permissions.dispatcher.PermissionUtils.hasSelfPermissions(this, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            window.dismiss()
            permissionView?.isVisible = false
            permissionPopup = null
        }
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // The album thumbnail is refreshed each time the screen resumes; with no photo found
            // the border is set to color 0, which is fully transparent.
            psImageInfo = RecentMediaLocator.findNewestPhoto(this)
            if (psImageInfo == null) {
                findViewById<CircleImageView>(R.id.iv_home_upload_ps).borderColor = 0
            } else {
                Glide.with(this)
                    .load(psImageInfo?.second)
                    .into(findViewById<CircleImageView>(R.id.iv_home_upload_ps))
            }
        }
        // Paired with disable in onPause, so sensor events rotate the watermark only while the
        // screen is resumed.
        orientationListener.enable()
    }

    override fun onPause() {
        super.onPause()
        orientationListener.disable()
    }

    /**
     * The popups are dismissed before super.onDestroy so no window stays attached to the finished
     * activity.
     */
    override fun onDestroy() {
        popupWindow.dismiss()
        permissionPopup?.dismiss()
        super.onDestroy()
    }

    /**
     * Clearing the reference from the dialog removes the hint views and resets CameraState.
     */
    override fun onClearRequested() {
        hideBuildPicHint()
    }

    /**
     * Choosing a picture stores it and runs refreshBuildPicHint, which also removes any watermark.
     */
    override fun onPicSelected(homeBuildPicBean: HomeBuildPicBean) {
        this.buildPicBean = homeBuildPicBean
        refreshBuildPicHint()
    }

    override fun prepareCapture() {
        // runOnUiThread is used because capture callbacks may arrive off the main thread. Without
        // the storage check passing, capture is handed to onStartTakePhotoWithPermissionCheck instead.
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            runOnUiThread {
                hideCameraControls()
                findViewById<LinearLayout>(R.id.ll_bottom_photo).isInvisible = true
            }
        } else {
            onStartTakePhotoWithPermissionCheck()
        }
    }

    /**
     * On a null bitmap only the controls hidden by prepareCapture come back; otherwise the last
     * group is reapplied, and the preview screen opens before the controls are restored.
     */
    override fun onPhotoTaken(bitmap: Bitmap?) {
        if (bitmap != null) {
            val group = WaterManager.getLastUsedWaterGroup()
            if (group != null) {
                WaterManager.applyWaterGroup(group)
            }
            runOnUiThread {
                openAfterTakePhoto(bitmap)
                showCameraControls()
                findViewById<LinearLayout>(R.id.ll_bottom_photo).isVisible = true
            }
        } else {
            runOnUiThread {
                showCameraControls()
                findViewById<LinearLayout>(R.id.ll_bottom_photo).isVisible = true
            }
        }
    }

    /**
     * All work is posted to the UI thread because states can be reported from camera threads, and
     * every state is tracked with the value "<state>-".
     */
    override fun onRecordStateChanged(state: Int) {
        runOnUiThread {
            TrackingState.trackEvent(this, "shootPage_click_shootvideo", mapOf("type" to "$state-"))
            when (state) {
                // State 1 hides both bottom bars, the toolbar, the picker and the watermark, and
                // shows the timer.
                1 -> {
                    findViewById<LinearLayout>(R.id.ll_bottom_photo).isInvisible = true
                    findViewById<LinearLayout>(R.id.ll_bottom_video).isInvisible = true
                    findViewById<LinearLayout>(R.id.ll_record_time).isVisible = true
                    findViewById<ImageView>(R.id.iv_record_time).isVisible = true
                    findViewById<TextView>(R.id.tv_video_hint).isInvisible = true
                    hideCameraControls()
                    setBottomPickerVisible(false)
                    findViewById<LinearLayout>(R.id.ll_bottom_photo).isInvisible = true
                    findViewById<WatermarkViewGroup>(R.id.waterCons).isInvisible = true
                }
                // State 2 brings back the video bar, its hint, the video toolbar icons and the
                // watermark; the template guide is shown only the first time, since
                // setFirstRecordVideo clears that flag.
                2 -> {
                    findViewById<LinearLayout>(R.id.ll_bottom_video).isVisible = true
                    findViewById<LinearLayout>(R.id.ll_bottom_video).isVisible = true
                    findViewById<ImageView>(R.id.iv_record_time).isVisible = false
                    findViewById<TextView>(R.id.tv_video_hint).isVisible = true
                    showVideoModeIcons()
                    // 引导：更换模版
                    if (AppConfigStore.isFirstRecordVideo) {
                        AppConfigStore.setFirstRecordVideo()
                        GuidePopWindow(this, findViewById<ImageView>(R.id.iv_choose_water2), false, "3")
                            .showHint("可以换个模版继续拍摄哦～")
                    }
                    findViewById<WatermarkViewGroup>(R.id.waterCons).isVisible = true
                }
                // State 3 goes back to photo mode and resets the picker to index 0 without
                // clearing the recorded parts.
                3 -> {
                    applyCurrentFilter()
                    setBottomPickerVisible(true)
                    resetBottomPicker()
                    findViewById<LinearLayout>(R.id.ll_record_time).isInvisible = true
                    findViewById<LinearLayout>(R.id.ll_bottom_photo).isVisible = true
                    findViewById<TextView>(R.id.tv_video_hint).isInvisible = true
                    showCameraControls()
                    findViewById<WatermarkViewGroup>(R.id.waterCons).isVisible = true
                }
                // States 4 and 5 also clear recordFinished, delete all recorded parts and reset
                // the progress ring, so the next take starts empty.
                4, 5 -> {
                    recordFinished = false
                    mediaObject.removeAllPart(true)
                    setBottomPickerVisible(true)
                    resetBottomPicker()
                    findViewById<LinearLayout>(R.id.ll_record_time).isInvisible = true
                    findViewById<LinearLayout>(R.id.ll_bottom_photo).isVisible = true
                    findViewById<LinearLayout>(R.id.ll_bottom_photo).isVisible = true
                    findViewById<LinearLayout>(R.id.ll_bottom_video).isInvisible = true
                    findViewById<TextView>(R.id.tv_video_hint).isInvisible = true
                    showCameraControls()
                    findViewById<AProgressView>(R.id.recordBtn2).updateProgress()
                    findViewById<WatermarkViewGroup>(R.id.waterCons).isVisible = true
                }
            }
        }
    }

    /**
     * Computes the hint's top margin from the rootView height in pixels plus a per-ratio dp offset
     * minus 140 dp; for 3:4, 56-140 = -84 dp, so a 1440 px rootView at density 3 gives 1440-252 =
     * 1188 px.
     */
    fun updateBuildPicHintLayout() {
        val layoutParams = findViewById<CardView>(R.id.cv_build_pic_hint_no_water)
            .layoutParams as FrameLayout.LayoutParams
        var offset = when (CameraRadioViewModel.radioLiveData.value) {
            AspectRatio.WH11 -> 114
            AspectRatio.WH916 -> -40
            else -> 56
        }

        // rootView must already be laid out at its new height; resizePreview posts this call for
        // that reason.
        val height = findViewById<ConstraintLayout>(R.id.rootView).height
        offset -= 140
        val topMargin = height + DisplayUtils.scaleByDensity(offset)
        layoutParams.setMargins(DisplayUtils.scaleByDensity(5), topMargin, 0, 0)
        findViewById<CardView>(R.id.cv_build_pic_hint_no_water).setLayoutParams(layoutParams)

        val params = findViewById<LinearLayout>(R.id.ll_build_pic_hint)
            .layoutParams as FrameLayout.LayoutParams
        // The text row sits 45 dp above the card, which gives 1188-135 = 1053 px in the example
        // above.
        params.setMargins(0, topMargin - DisplayUtils.scaleByDensity(45), 0, 0)
    }

    /**
     * Loads the picture's icon into the card and shows the text row and card, then places them for
     * the current ratio.
     */
    fun showBuildPicHintView() {
        Glide.with(this).load(this.buildPicBean?.icon).into(findViewById<ImageView>(R.id.iv_build_pic_hint_no_water))
        findViewById<LinearLayout>(R.id.ll_build_pic_hint).isVisible = true
        findViewById<ImageView>(R.id.iv_build_pic_hint_text).isVisible = true
        findViewById<CardView>(R.id.cv_build_pic_hint_no_water).isVisible = true
        updateBuildPicHintLayout()
    }

    fun identifyClass() {
    }

    /**
     * Resets the tracking key, hides recordBtn and resumes the preview.
     */
    fun resetCaptureView() {
        TrackingState.resetTrackingKey()
        findViewById<ImageView>(R.id.recordBtn).isVisible = false
        findViewById<GPUImagePreview>(R.id.gpu_preview).onResume()
    }

    /**
     * The settings icon is reset to the photo drawable because showVideoModeIcons swaps it for the
     * video one.
     */
    fun showCameraControls() {
        findViewById<TouchedImageView>(R.id.tiv_camera_switch).isVisible = true
        findViewById<TouchedImageView>(R.id.tiv_camera_build_pic).isVisible = true
        if (App.privacyAgreed) {
            findViewById<TouchedImageView>(R.id.tiv_camera_close).isVisible = true
        }
        findViewById<TouchedImageView>(R.id.tiv_camera_ratio).isVisible = true
        findViewById<TouchedImageView>(R.id.tiv_camera_more_setting).setImageDrawable(getDrawable(R.drawable.icon_toolbar_camera_setting))
        findViewById<TouchedImageView>(R.id.tiv_camera_more_setting).isVisible = true
    }

    /**
     * Uses isInvisible so the icons keep their layout space, except the close button, which is
     * removed; any open popup is closed as well.
     */
    fun hideCameraControls() {
        findViewById<TouchedImageView>(R.id.tiv_camera_switch).isInvisible = true
        findViewById<TouchedImageView>(R.id.tiv_camera_build_pic).isInvisible = true
        findViewById<TouchedImageView>(R.id.tiv_camera_close).isVisible = false
        findViewById<TouchedImageView>(R.id.tiv_camera_ratio).isInvisible = true
        findViewById<TouchedImageView>(R.id.tiv_camera_more_setting).isInvisible = true
        if (popupWindow.isShowing) {
            popupWindow.dismiss()
        }
    }

    fun showVideoModeIcons() {
        findViewById<TouchedImageView>(R.id.tiv_camera_more_setting).setImageDrawable(getDrawable(R.drawable.icon_camera_setting_video))
        findViewById<TouchedImageView>(R.id.tiv_camera_more_setting).isVisible = true
        findViewById<TouchedImageView>(R.id.tiv_camera_switch).isVisible = true
    }

    /**
     * Hiding uses isInvisible so the picker keeps its space and the views around it do not move.
     */
    fun setBottomPickerVisible(visible: Boolean) {
        if (visible) {
            findViewById<HorizontalPicker>(R.id.bottomPicker).isVisible = true
            findViewById<ImageView>(R.id.iv_bottom_picker).isVisible = true
        } else {
            findViewById<HorizontalPicker>(R.id.bottomPicker).isInvisible = true
            findViewById<ImageView>(R.id.iv_bottom_picker).isInvisible = true
        }
    }

    /**
     * Checked in priority order: the "json" extra goes to handleResultAction and turns off the
     * first-run guide; otherwise "result_conversion" is parsed as a WaterGroup; otherwise
     * "result_from_use_same" removes the watermark.
     */
    fun handleIntent() {
        var shouldConsumePendingJson = true
        intent?.let { intent ->
            intent.getStringExtra("json").let { // 通过判断“JSON”的值来确定是不是启动当前Activity
                if (it.isNullOrEmpty()) {
                    intent.getStringExtra("result_conversion").let {
                        if (it.isNullOrEmpty()) {
                            if (intent.getBooleanExtra("result_from_use_same", false)) {
                                watermarkVM.removeWaterMark()
                            }
                        } else {// 转换水印模板
                            watermarkVM.applyWaterGroup(Gson().fromJson(it, WaterGroup::class.java))
                        }
                    }
                } else {
                    shouldConsumePendingJson = false
                    // Reads "type" again from getIntent(), which is the same intent as above; a
                    // missing type is 0, which matches no branch in handleResultAction.
                    handleResultAction(it, getIntent().getIntExtra("type", 0))
                }
            }
        }
        // Runs in every case, after the intent extras, so a pending App.paramMap entry can still
        // override them.
        consumePendingJson() // 消费缓存的Json数据

        // With no saved group, a first launch applies the shop group and shows the guide; once
        // setMainPageGuide runs, this branch only applies nothing.
        if (WaterManager.getLastUsedWaterGroup() == null) {
            if (shouldConsumePendingJson && !AppConfigStore.isMainPageGuide) {
                watermarkVM.applyWaterGroup(WaterManager.createShopGroup())
                // The guide is anchored to child index 1 of the watermark group after 1000 ms;
                // when it closes with tag "1", a second guide points at the template chooser.
                Handler().postDelayed({
                    GuidePopWindow(this, findViewById<WatermarkViewGroup>(R.id.waterCons).getChildAt(1), onHintDismissListener = { tag: String ->
                        if (tag == "1") {// 引导：选择更多加字模版
                            GuidePopWindow(this, findViewById<ImageView>(R.id.iv_choose_water), false, "2")
                                .showHint("点击选择更多加字模版")
                        }
                    }).showHint("点击即可修改内容")
                }, 1000)
                AppConfigStore.setMainPageGuide()
            }
        } else {
            watermarkVM.applyWaterGroup(WaterManager.getLastUsedWaterGroup()!!)
        }

        // The icon is shown only if the activity is still alive when the response arrives and the
        // bean says to show it; errors are ignored, and the icon stays as the layout defines it.
        ApiManager.apiService.getShootPageIcon().enqueue(object : ResultCallback<ShootPageIconResponse> {
            override fun onSuccess(body: ShootPageIconResponse) {
                this@MainActivity.shootPageIconBean = body.data
                if (!LoadingDialogManager.isActivityGone(this@MainActivity) && body.data.shouldShow()) {
                    findViewById<ImageView>(R.id.iv_shoot_page_icon).isVisible = true
                    Glide.with(this@MainActivity).load(this@MainActivity.shootPageIconBean?.icon).into(findViewById<ImageView>(R.id.iv_shoot_page_icon))
                }
            }

            override fun onError(msg: String, showToast: Boolean) {
            }
        })
    }

    /**
     * Type -2 opens the reference dialog, -1 opens the watermark dialog, 1 saves the decoded group
     * as last used, and 2 clears the last group and shows the decoded reference picture; any other
     * type does nothing.
     */
    fun handleResultAction(json: String, type: Int) {
        when (type) {
            -2 -> BuildPicDialog.show(this)
            -1 -> WatermarkDialog.open(this, watermarkVM)
            1 -> WaterManager.saveLastUsedGroup(Gson().fromJson(json, WaterGroup::class.java))
            2 -> {
                WaterManager.saveLastUsedGroup(null)
                buildPicBean = Gson().fromJson(json, HomeBuildPicBean::class.java)
                refreshBuildPicHint()
            }
        }
    }

    /**
     * Consumed only when the map has "toMain"; "json" and "type" must then both be present and
     * type must be an integer, or the !! and parseInt throw.
     */
    fun consumePendingJson() {
        if (App.paramMap != null) {
            val map = App.paramMap!!
            if (map.containsKey("toMain")) {
                val json = App.paramMap!!["json"]!!
                val type = App.paramMap!!["type"]!!
                handleResultAction(json, Integer.parseInt(type))
                // Cleared after use, so each pending entry runs once; a map without "toMain" is
                // left in place.
                App.paramMap = null
            }
        }
    }

    /**
     * With saved false nothing is updated, which is how the ratio panel skips the settings icons.
     */
    fun applySettingsState(view: View, saved: Boolean) {
        if (saved) {
            setAutoSaveState(view, CameraSettings.isAutoSave)
            setDelayState(view, CameraSettings.delaySeconds)
            setFlashState(view, CameraSettings.flashMode)
            setTouchState(view, CameraSettings.isTouch)
        }
    }

    /**
     * The 3:4 value becomes the preview container height through resizePreview.
     */
    fun applyDefaultRatio() {
        resizePreview(cameraViewModel.getWidthForRatio(AspectRatio.WH34))
    }

    fun openAfterTakePhoto(bitmap: Bitmap) {
        val intent = Intent(this, AfterTakePhotoActivity::class.java)
        // The bitmap is passed to the next screen through a static field, not as an intent extra;
        // only the watermark rotation travels in the intent.
        AfterTakePhotoActivity.bitmap2 = bitmap
        intent.putExtra("key_rotation", WaterManager.getRatio())
        startActivityForResult(intent, 18)
        // Turns off WaterManager's forced-fixed setting once the preview screen has been launched.
        WaterManager.setForceFixed(false)
    }

    fun setAutoSaveState(view: View, autoSave: Boolean) {
        if (autoSave) {
            view.findViewById<ImageView>(R.id.autoSaveIV).setImageResource(2131231272)
            view.findViewById<TextView>(R.id.autoSaveTV).setTextColor(Color.WHITE)
        } else {
            view.findViewById<ImageView>(R.id.autoSaveIV).setImageResource(2131231273)
            view.findViewById<TextView>(R.id.autoSaveTV).setTextColor(resources.getColor(2131099933))
        }
    }

    fun setDelayState(view: View, delay: Int) {
        // Looks up the drawable by name, so delay 3 needs icon_delay_3; getIdentifier returns 0
        // when no such drawable exists.
        val identifier = App.appContext.resources.getIdentifier("icon_delay_$delay", "drawable", App.appContext.packageName)
        view.findViewById<ImageView>(R.id.delayIV).setImageResource(identifier)
        // A delay of 0 means off and gets the same dimmed text color as the other settings when
        // they are off.
        if (delay == 0) {
            view.findViewById<TextView>(R.id.delayTV).setTextColor(resources.getColor(2131099933))
        } else {
            view.findViewById<TextView>(R.id.delayTV).setTextColor(Color.WHITE)
        }
    }

    fun setFlashState(view: View, flashMode: Int) {
        // Flash mode 0 is shown as off; every other mode uses the same "on" icon and white text.
        if (flashMode == 0) {
            view.findViewById<ImageView>(R.id.flashIV).setImageResource(2131231275)
            view.findViewById<TextView>(R.id.flashTV).setTextColor(resources.getColor(2131099933))
        } else {
            view.findViewById<ImageView>(R.id.flashIV).setImageResource(2131231274)
            view.findViewById<TextView>(R.id.flashTV).setTextColor(Color.WHITE)
        }
    }

    fun setTouchState(view: View, toggleTouch: Boolean) {
        if (toggleTouch) {
            view.findViewById<ImageView>(R.id.touchIV).setImageResource(R.drawable.touch_main_on2)
            view.findViewById<TextView>(R.id.touchTv).setTextColor(Color.WHITE)
        } else {
            view.findViewById<ImageView>(R.id.touchIV).setImageResource(R.drawable.touch_main_off2)
            view.findViewById<TextView>(R.id.touchTv).setTextColor(resources.getColor(2131099933))
        }
    }

    /**
     * Only runs when switching from gray, and sets each bottom margin 20 dp larger than
     * applyGrayTheme does (70 against 50, 52 against 32, 145 against 125).
     */
    fun applyWhiteTheme() {
        if (defaultLayout) {
            defaultLayout = false
            findViewById<ImageView>(R.id.iv_home_camera_filter).setImageDrawable(getDrawable(R.drawable.icon_camera_filter))
            findViewById<TextView>(R.id.tv_home_camera_filter).setTextColor(Color.WHITE)
            // With no recent photo, a placeholder icon and no border are shown; otherwise the
            // Glide thumbnail loaded in onResume gets a light border.
            if (this.psImageInfo == null) {
                findViewById<CircleImageView>(R.id.iv_home_upload_ps).setImageDrawable(getDrawable(R.drawable.icon_main_choll_photo))
                findViewById<CircleImageView>(R.id.iv_home_upload_ps).borderColor = 0
            } else {
                findViewById<CircleImageView>(R.id.iv_home_upload_ps).borderColor = Color.parseColor("#E6E6E6")
            }

            findViewById<CircleImageView>(R.id.iv_home_album).setImageResource(R.drawable.icon_gallery)
            findViewById<TextView>(R.id.tv_home_build_pic).setTextColor(Color.WHITE)
            findViewById<TextView>(R.id.tv_home_watermark).setTextColor(Color.WHITE)
            findViewById<TextView>(R.id.tv_home_album).setTextColor(Color.WHITE)

            // 重拍、保存按钮
            findViewById<ImageView>(R.id.iv_record_delete).setImageDrawable(getDrawable(R.drawable.icon_main_delete_gray))
            findViewById<TextView>(R.id.tv_record_delete).setTextColor(Color.WHITE)
            findViewById<TextView>(R.id.tv_home_watermark2).setTextColor(Color.WHITE)
            findViewById<TextView>(R.id.tv_record_ok).setTextColor(Color.WHITE)
            findViewById<LinearLayout>(R.id.ll_bottom_photo).let {
                val layoutParams = (it.layoutParams as ViewGroup.MarginLayoutParams)
                layoutParams.bottomMargin = DisplayUtils.scaleByDensity(70)
            }
            findViewById<LinearLayout>(R.id.ll_bottom_video).let {
                val layoutParams = (it.layoutParams as ViewGroup.MarginLayoutParams)
                layoutParams.bottomMargin = DisplayUtils.scaleByDensity(70)
            }

            // 拍照、录像按钮
            findViewById<ImageView>(R.id.recordBtn).let {
                val layoutParams = (it.layoutParams as ViewGroup.MarginLayoutParams)
                layoutParams.bottomMargin = DisplayUtils.scaleByDensity(70)
            }
            findViewById<AProgressView>(R.id.recordBtn2).let {
                val layoutParams = (it.layoutParams as ViewGroup.MarginLayoutParams)
                layoutParams.bottomMargin = DisplayUtils.scaleByDensity(70)
            }
            findViewById<LinearLayout>(R.id.ll_record_time).let {
                val layoutParams = (it.layoutParams as ViewGroup.MarginLayoutParams)
                layoutParams.bottomMargin = DisplayUtils.scaleByDensity(52)
            }
            findViewById<ImageView>(R.id.iv_shoot_page_icon).let {
                val layoutParams = (it.layoutParams as ViewGroup.MarginLayoutParams)
                layoutParams.bottomMargin = DisplayUtils.scaleByDensity(145)
            }
        }
    }

    /**
     * The reverse of applyWhiteTheme: gray icons and text, and the smaller bottom margins.
     */
    fun applyGrayTheme() {
        if (!defaultLayout) {
            defaultLayout = true
            findViewById<ImageView>(R.id.iv_home_camera_filter).setImageDrawable(getDrawable(R.drawable.icon_camera_filter_gray))
            findViewById<TextView>(R.id.tv_home_camera_filter).setTextColor(resources.getColor(R.color.gray_text))
            if (this.psImageInfo == null) {
                findViewById<CircleImageView>(R.id.iv_home_upload_ps).setImageDrawable(getDrawable(R.drawable.icon_main_choll_photo_gray))
                findViewById<CircleImageView>(R.id.iv_home_upload_ps).borderColor = 0
            } else {
                findViewById<CircleImageView>(R.id.iv_home_upload_ps).borderColor = Color.parseColor("#888888")
            }

            findViewById<TextView>(R.id.tv_home_build_pic).setTextColor(resources.getColor(R.color.gray_text))
            findViewById<TextView>(R.id.tv_home_watermark).setTextColor(resources.getColor(R.color.gray_text))
            findViewById<TextView>(R.id.tv_home_album).setTextColor(resources.getColor(R.color.gray_text))
            findViewById<CircleImageView>(R.id.iv_home_album).setImageResource(R.drawable.icon_gallery_gray)

            // 重拍、保存按钮
            findViewById<ImageView>(R.id.iv_record_delete).setImageDrawable(getDrawable(R.drawable.icon_main_delete))
            findViewById<TextView>(R.id.tv_record_delete).setTextColor(resources.getColor(R.color.gray_text))
            findViewById<TextView>(R.id.tv_home_watermark2).setTextColor(resources.getColor(R.color.gray_text))
            findViewById<TextView>(R.id.tv_record_ok).setTextColor(resources.getColor(R.color.gray_text))
            findViewById<LinearLayout>(R.id.ll_bottom_photo).let {
                val layoutParams = (it.layoutParams as ViewGroup.MarginLayoutParams)
                layoutParams.bottomMargin = DisplayUtils.scaleByDensity(50)
            }
            findViewById<LinearLayout>(R.id.ll_bottom_video).let {
                val layoutParams = (it.layoutParams as ViewGroup.MarginLayoutParams)
                layoutParams.bottomMargin = DisplayUtils.scaleByDensity(50)
            }

            // 拍照、录像按钮
            findViewById<ImageView>(R.id.recordBtn).let {
                val layoutParams = (it.layoutParams as ViewGroup.MarginLayoutParams)
                layoutParams.bottomMargin = DisplayUtils.scaleByDensity(50)
            }
            findViewById<AProgressView>(R.id.recordBtn2).let {
                val layoutParams = (it.layoutParams as ViewGroup.MarginLayoutParams)
                layoutParams.bottomMargin = DisplayUtils.scaleByDensity(50)
            }
            findViewById<LinearLayout>(R.id.ll_record_time).let {
                val layoutParams = (it.layoutParams as ViewGroup.MarginLayoutParams)
                layoutParams.bottomMargin = DisplayUtils.scaleByDensity(32)
            }

            findViewById<ImageView>(R.id.iv_shoot_page_icon).let {
                val layoutParams = (it.layoutParams as ViewGroup.MarginLayoutParams)
                layoutParams.bottomMargin = DisplayUtils.scaleByDensity(125)
            }
        }
    }

    /**
     * The height argument sets the container size; the top margin is 112 dp for 1:1 and 54 dp for
     * every other ratio.
     */
    fun resizePreview(height: Int) {
        val layoutParams = findViewById<ConstraintLayout>(R.id.rootView)
            .layoutParams as FrameLayout.LayoutParams
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = height
        layoutParams.setMargins(
            0, if (CameraRadioViewModel.radioLiveData.value == AspectRatio.WH11) {
                DisplayUtils.scaleByDensity(112)
            } else {
                DisplayUtils.scaleByDensity(54)
            },
            0, 0
        )
        // The camera is released before the new size is applied; this method does not reopen it.
        findViewById<GPUImagePreview>(R.id.gpu_preview).releaseCamera()
        findViewById<ConstraintLayout>(R.id.rootView).setLayoutParams(layoutParams)

        // The watermark group is resized to the full screen width and the new container height.
        findViewById<WatermarkViewGroup>(R.id.waterCons).applyRotatedSize(App.getScreenWidth(), layoutParams.height)

        // 修改拍摄参考提示位置
        findViewById<ConstraintLayout>(R.id.rootView).post {
            if (findViewById<CardView>(R.id.cv_build_pic_hint_no_water).isViewVisible()) {
                updateBuildPicHintLayout()
            }
        }
    }

    /**
     * Does nothing when the ratio is already selected; the default argument forces 3:4, which is
     * how the fixed-ratio branch in onImageViewClick uses it.
     */
    fun setCameraRatio(ratio: AspectRatio = AspectRatio.WH34) {
        if (CameraRadioViewModel.radioLiveData.value != ratio) {
            when (ratio) {
                AspectRatio.WH11 -> {
                    findViewById<TouchedImageView>(R.id.tiv_camera_ratio).setImageDrawable(resources.getDrawable(R.drawable.btn_toolbar_camera_ratio_1_1, null))
                    popupWindow.contentView.findViewById<LinearLayout>(R.id.popRatioLL)
                        .findViewById<RadioButton>(R.id.ratio11).isChecked = true
                }
                AspectRatio.WH34 -> {
                    findViewById<TouchedImageView>(R.id.tiv_camera_ratio).setImageDrawable(resources.getDrawable(R.drawable.btn_toolbar_camera_ratio_3_4, null))
                    popupWindow.contentView.findViewById<LinearLayout>(R.id.popRatioLL)
                        .findViewById<RadioButton>(R.id.ratio34).isChecked = true
                }
                AspectRatio.WH916 -> {
                    findViewById<TouchedImageView>(R.id.tiv_camera_ratio).setImageDrawable(resources.getDrawable(R.drawable.btn_toolbar_camera_ratio_9_16, null))
                    popupWindow.contentView.findViewById<LinearLayout>(R.id.popRatioLL)
                        .findViewById<RadioButton>(R.id.ratio916).isChecked = true
                }
            }
            popupWindow.dismiss()
            resizePreview(cameraViewModel.getWidthForRatio(ratio))
        }
    }

    /**
     * A tap first only closes an open popup; with touch-to-shoot on it fires the shutter,
     * otherwise it focuses at the first pointer.
     */
    override fun onFocusTap(e: MotionEvent, showing: Boolean) {
        if (popupWindow.isShowing) {
            popupWindow.dismiss()
            return
        }
        if (CameraSettings.isTouch) {
            onShutterPressed()
        } else {
            showFocusAt(e.getX(0), e.getY(0))
        }
    }

    /**
     * The reference and a watermark are not shown together: a set group is removed before the
     * help-line image for the current ratio is loaded.
     */
    fun refreshBuildPicHint() {
        if (watermarkVM.groupLiveData.value != null) {
            watermarkVM.removeWaterMark()
        }
        Glide.with(this)
            .load(this.buildPicBean?.getCurrentHintPic(CameraRadioViewModel.radioLiveData.value))
            .into(findViewById<ImageView>(R.id.iv_build_pic_help_line))
        findViewById<ImageView>(R.id.iv_build_pic_help_line).isVisible = true
        showBuildPicHintView()
    }

    /**
     * Besides clearing the views, this forgets the bean, so ratio changes stop reloading the
     * help-line image, and resets CameraState.
     */
    fun hideBuildPicHint() {
        findViewById<ImageView>(R.id.iv_build_pic_help_line).setImageDrawable(null)
        findViewById<ImageView>(R.id.iv_build_pic_help_line).isInvisible = true
        findViewById<LinearLayout>(R.id.ll_build_pic_hint).isInvisible = true // 已选择拍摄参考
        findViewById<CardView>(R.id.cv_build_pic_hint_no_water).isInvisible = true
        this.buildPicBean = null
        CameraState.reset()
    }

    /**
     * captureMode changes at once, but the picker selection is posted so it is applied after the
     * picker's pending layout.
     */
    fun resetBottomPicker() {
        CameraSettings.captureMode = 0
        findViewById<ImageView>(R.id.recordBtn).isVisible = true
        findViewById<HorizontalPicker>(R.id.bottomPicker).let {
            it.post {
                findViewById<HorizontalPicker>(R.id.bottomPicker).setSelectedItem(0)
            }
        }
    }

    fun setupSettingPanel() {
        popupWindow.contentView.findViewById<LinearLayout>(R.id.popSettingLL).let { settingView ->
            settingView.findViewById<LinearLayout>(R.id.touchLL).setOnClickListener {
                // toggleTouch returns the new value, which sets the icon directly.
                setTouchState(it, CameraSettings.toggleTouch())
            }

            settingView.findViewById<LinearLayout>(R.id.flashLL).setOnClickListener {
                findViewById<GPUImagePreview>(R.id.gpu_preview).camera2Loader?.let { loader ->
                    if (loader.setFlashMode(CameraSettings.cycleFlashMode())) {
                        setFlashState(it, CameraSettings.flashMode)
                    } else {
                        CameraSettings.cycleFlashMode()
                        CommonUtils.logMessage("该摄像头不支持闪光灯")
                    }
                }
            }

            settingView.findViewById<LinearLayout>(R.id.delayLL).setOnClickListener {
                // cycleDelaySeconds returns the new delay, which picks the icon by name in
                // setDelayState.
                setDelayState(it, CameraSettings.cycleDelaySeconds())
            }

            settingView.findViewById<LinearLayout>(R.id.autoSaveLL).setOnClickListener {
                setAutoSaveState(it, CameraSettings.toggleAutoSave())
            }

            settingView.findViewById<LinearLayout>(R.id.cameraSettingLL).let {
                it.setOnClickListener(CameraSettingClickListener(it, 800L, this))
            }
        }
    }

    /**
     * Not focusable and not outside-touchable, so taps outside reach the activity, where
     * onFocusTap closes the popup.
     */
    fun setupPopupWindow() {
        popupWindow = PopupWindow(
            LayoutInflater.from(this).inflate(R.layout.popup_ratio_setting_v2, null),
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.isOutsideTouchable = false
        popupWindow.isFocusable = false
        popupWindow.animationStyle = R.style.popup_style

        // Maps the checked id to a preview height and updates the toolbar icon; an unknown id
        // falls back to the 3:4 height without changing the icon.
        popupWindow.contentView.findViewById<RadioGroup>(R.id.popRatioLL).setOnCheckedChangeListener { _, checkedId ->
            resizePreview(when (checkedId) {
                R.id.ratio11 -> {
                    findViewById<TouchedImageView>(R.id.tiv_camera_ratio).setImageDrawable(resources.getDrawable(R.drawable.btn_toolbar_camera_ratio_1_1, null))
                    cameraViewModel.getWidthForRatio(AspectRatio.WH11)
                }
                R.id.ratio34 -> {
                    findViewById<TouchedImageView>(R.id.tiv_camera_ratio).setImageDrawable(resources.getDrawable(R.drawable.btn_toolbar_camera_ratio_3_4, null))
                    cameraViewModel.getWidthForRatio(AspectRatio.WH34)
                }
                R.id.ratio916 -> {
                    findViewById<TouchedImageView>(R.id.tiv_camera_ratio).setImageDrawable(resources.getDrawable(R.drawable.btn_toolbar_camera_ratio_9_16, null))
                    cameraViewModel.getWidthForRatio(AspectRatio.WH916)
                }
                else -> {
                    cameraViewModel.getWidthForRatio(AspectRatio.WH34)
                }
            })
        }

        setupSettingPanel()
    }

    /**
     * emptyLiveData clears the overlay only when it holds true; every vipLiveData emission,
     * including null, forwards a click to the VIP logo.
     */
    fun observeViewModels() {
        observeLiveData(this, watermarkVM.groupLiveData, WaterGroupCallback(this))
        observeLiveData(this, watermarkVM.emptyLiveData) { update: Boolean ->
            if (update) {
                findViewById<WatermarkViewGroup>(R.id.waterCons).clearViews()
            }
        }
        observeLiveData(this, watermarkVM.vipLiveData) { _: Boolean? ->
            findViewById<WatermarkViewGroup>(R.id.waterCons).clickVipLogo()
        }
        // 1:1 and 3:4 use the gray theme and 9:16 the white one; null changes nothing, and the
        // reference help line is reloaded for the new ratio whenever a picture is chosen.
        observeLiveData(this, CameraRadioViewModel.radioLiveData) { ratio: AspectRatio? ->
            when (ratio) {
                AspectRatio.WH11 -> applyGrayTheme()
                AspectRatio.WH34 -> applyGrayTheme()
                AspectRatio.WH916 -> applyWhiteTheme()
                else -> {}
            }
            val bean = buildPicBean
            if (bean != null) {
                Glide.with(this).load(bean.getCurrentHintPic(ratio))
                    .into(findViewById<ImageView>(R.id.iv_build_pic_help_line))
            }
        }
    }

    /**
     * The popup is placed under the tapped view in window coordinates; for a view at x=600 that is
     * 90 px wide, the triangle goes to 645 minus 6 dp, centered below it.
     */
    override fun onImageViewClick(view: View) {
        if (popupWindow.isShowing) {
            popupWindow.dismiss()
        }
        val mLocation = IntArray(2)
        view.getLocationInWindow(mLocation)
        //显示在控件正下方
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, view.height + mLocation[1])

        //设置三角形坐标
        (popupWindow.contentView.findViewById<View>(R.id.triangle_view) as TriangleView).x =
            mLocation[0] + view.width / 2f - DisplayUtils.dpToPx(6f)

        when (view.id) {
            R.id.tiv_camera_more_setting -> {
                // In photo mode the settings panel opens; in any other picker mode, tapping the
                // icon closes the popup and asks whether to discard the recording.
                if (findViewById<HorizontalPicker>(R.id.bottomPicker).getSelectedItem() == 0) {
                    popupWindow.contentView.findViewById<LinearLayout>(R.id.popSettingLL).isVisible = true
                    popupWindow.contentView.findViewById<LinearLayout>(R.id.popRatioLL).isInvisible = true
                    applySettingsState(popupWindow.contentView, true)
                } else {
                    popupWindow.dismiss()
                    showDiscardDialog()
                }
            }

            R.id.tiv_camera_ratio -> {
                // A template with a fixed ratio forces 3:4 and closes the popup instead of
                // offering the chooser.
                if (WaterManager.isFixedRatio()) {
                    CommonUtils.logMessage("当前模版仅支持固定比例")
                    setCameraRatio()
                    popupWindow.dismiss()
                } else {
                    popupWindow.contentView.findViewById<LinearLayout>(R.id.popSettingLL).isInvisible = true
                    popupWindow.contentView.findViewById<LinearLayout>(R.id.popRatioLL).isVisible = true
                    applySettingsState(popupWindow.contentView, false)
                }
            }
        }
    }

    /**
     * Confirming runs state 4, which deletes the recorded parts and restores photo mode; cancel
     * leaves everything as it is.
     */
    fun showDiscardDialog() {
        val dialog = AlertDialog.Builder(this@MainActivity)
            .setMessage("放弃保存当前所有拍摄内容？")
            .setPositiveButton("确定") { _, _ ->
                onRecordStateChanged(4)
            }
            .setNegativeButton("取消", null)
            .create()
        dialog.show()
    }

    /**
     * The template id is tracked as "<id>--", or " --" when no group is saved; in video mode
     * recording is started only while recordFinished is false.
     */
    fun takePhoto2() {
        if (CameraSettings.captureMode == 0) {
            WaterManager.getLastUsedWaterGroup().let {
                TrackingState.trackClickEvent(this, "shootPage_click_shootphoto", mapOf(
                    "filter_name" to FilterStore.getSelectedFilterName(),
                    "template_id" to (if (it != null) it.id.toString() else " ") + "--"
                ), true)
            }
            takePhoto()
        } else if (!recordFinished) {
            startRecording()
        }
    }

    /**
     * Lets the user pick up to 20 images only; the result comes back as request 17 in
     * onActivityResult.
     */
    fun openAlbum() {
        Matisse.from(this).choose(MimeType.ofImage(), false).maxSelectable(20).capture(false).imageEngine(GlideEngine()).showSingleMediaType(true).restrictOrientation(0).forResult(17)
    }

    /**
     * Set by showPermissionOverlay and cleared in onResume once camera and storage permission are
     * both granted.
     */
    private var permissionPopup: PopupWindow? = null
    private var permissionView: View? = null

    fun requestCameraPermission() {
        afterPermissionWithPermissionCheck()
    }

    fun requestAudioPermission() {
        afterHasPermissionAudioWithPermissionCheck()
    }

    /**
     * Turns milliseconds into m:ss, for example 5300 gives "0:05", 42000 gives "0:42" and 125000
     * gives 125 s, so "2:05"; values below 10 s, including negative ones, take the first branch.
     */
    fun formatRecordTime(duration: Int): String {
        return duration.let {
            val second = it / 1000
            when {
                second < 10 -> "0:0${second}"

                second < 60 -> "0:${second}"

                else -> {
                    val minute = second / 60
                    val second2 = second % 60
                    if (second2 < 10) "${minute}:0${second2}"
                    else "${minute}:${second2}"
                }

            }
        }
    }

    /**
     * Can run only once per activity: after inflate the stub leaves the hierarchy, so a second
     * findViewById for it returns null.
     */
    fun showPermissionOverlay() {
        permissionView = findViewById<ViewStub>(R.id.view_stub).inflate()

        // A transparent full-screen popup catches every tap and sends the user to the system
        // settings screen.
        permissionPopup = PopupWindow(this).apply {
            contentView = LinearLayout(this@MainActivity)
            height = ViewGroup.LayoutParams.MATCH_PARENT
            width = ViewGroup.LayoutParams.MATCH_PARENT
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            isOutsideTouchable = false

            contentView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    CommonUtils.startSettingsAction(this@MainActivity)
                }
            })
        }
        permissionPopup?.showAtLocation(findViewById<ConstraintLayout>(R.id.rootView), Gravity.NO_GRAVITY, 0, 0)
    }

    /**
     * Both denial dialogs also put the picker back to photo mode, because the blocked mode cannot
     * be used.
     */
    fun showMicPermissionDenied() {
        showPermissionDialog("麦克风权限", "这样才能拍视频噢～", "未取得音频权限，无法录制")
        resetBottomPicker()
    }

    fun showAlbumPermissionDenied() {
        showPermissionDialog("相册权限", "这样才能保存视频或照片噢～", "未取得相册权限，无法保存")
        resetBottomPicker()
    }

    /**
     * Plain denials (the system may still ask again), reported by MainPermissions.
     */
    fun onAudioPermissionDenied() {
        CommonUtils.logMessage("未取得音频权限，无法录制")
        resetBottomPicker()
    }

    /**
     * Unlike the audio and storage cases, this leaves the picker as it is.
     */
    fun onCameraPermissionDenied() {
        CommonUtils.logMessage("未取得相机权限，无法拍摄")
    }

    fun onStoragePermissionDenied() {
        CommonUtils.logMessage("未取得相册权限，无法保存")
        resetBottomPicker()
    }

    /**
     * Shots go ahead only when WaterManager.isVipAllowed(); a non-zero delay starts a countdown
     * that ends in takePhoto2, and otherwise the VIP dialog needs a saved group, because the !!
     * throws if there is none.
     */
    fun onShutterPressed() {
        if (WaterManager.isVipAllowed()) {
            if (CameraSettings.delaySeconds != 0) {
                CountDownPop(this, lifecycle).startCountDown(CameraSettings.delaySeconds, object : CountDownPop.CountDownListener {
                    override fun onFinish() {
                        takePhoto2()
                    }
                })
            } else {
                takePhoto2()
            }
        } else {
            UseVIPHintDialog.showVipConfirmWithGroup(this, WaterManager.getLastUsedWaterGroup()!!)
        }
    }

    companion object

}
