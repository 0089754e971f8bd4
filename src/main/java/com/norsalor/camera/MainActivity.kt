/*
 * Runs the main camera screen. Top-bar icons open one shared popup that holds the ratio, countdown
 * and setting panels. Shutter presses and preview taps pass through an optional countdown into
 * photo or recording capture. A chosen watermark is layered over the preview, and captured bitmaps
 * go to AfterTakePhotoActivity. The aspect ratio lives in BaseViewModel.ratioData and watermark
 * state in WaterMarkVM; their observers reload the build-pic guide image, pick which of two hint
 * layouts shows, and recolour the home icons. onCreate must create both view models before
 * initWatermarkLayer and initPopupWindow run, because both read them and later handlers use
 * mPopupWindow.
 */
package com.norsalor.camera

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.opengl.GLSurfaceView
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.Checkable
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RadioGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.norsalor.camera.album.PhotoCollectionActivity
import com.norsalor.camera.beans.MediaObject
import com.norsalor.camera.database.WaterGroup
import com.norsalor.camera.net.bean.BuildPicInfoBean
import com.norsalor.camera.sp.BuildPicPrefs
import com.norsalor.camera.sp.CameraPrefs
import com.norsalor.camera.sp.FilterSP
import com.norsalor.camera.sp.SettingPrefs
import com.norsalor.camera.utils.BitmapUtil
import com.norsalor.camera.utils.DensityUtil
import com.norsalor.camera.utils.PermissionHelper
import com.norsalor.camera.view.AProgressView
import com.norsalor.camera.view.CountDownPop
import com.norsalor.camera.view.FilterPopup
import com.norsalor.camera.view.FirstUseDialog
import com.norsalor.camera.view.FoldHintView
import com.norsalor.camera.view.HelpCloseListener
import com.norsalor.camera.view.TouchedImageView
import com.norsalor.camera.view.TriangleView
import com.norsalor.camera.watermask.ARelativeLayout
import com.norsalor.camera.watermask.WaterMarkVM
import com.norsalor.camera.watermask.WatermarkDialog
import com.norsalor.camera.watermask.WatermarkLoader
import com.faceunity.FURenderer
import com.faceunity.OnFUControlListener
import com.faceunity.view.CameraFocus
import com.faceunity.view.VerticalSeekBar
import com.ralnevia.base.kotlin_ext.getLastClickTime
import com.ralnevia.base.kotlin_ext.isViewVisible
import com.ralnevia.base.kotlin_ext.observeLiveData
import com.ralnevia.base.kotlin_ext.setLastClickTime
import com.google.gson.Gson
import com.jaeger.library.StatusBarUtil
import com.wefika.horizontalpicker.HorizontalPicker
import com.zhihu.matisse.Matisse
import permissions.dispatcher.PermissionUtils

/**
 * Acts as the click target for the three top-bar TouchedImageViews, the help-close target for the
 * build-pic hint, and the listener that receives the reference picked in BuildPicDialog.
 */
class MainActivity : FUBaseActivity(), TouchedImageView.ImageViewClickListener, HelpCloseListener, BuildPicDialog.BuildPicListener {

    /**
     * Receives the Uris picked in Matisse, forwarded from onActivityResult to whatever callback
     * setSelectionListener stored.
     */
    interface MediaSelectionCallback {

        fun onMediaSelected(uriList: List<Uri>)
    }
    /**
     * Stays null until showPermissionOverlay runs. onResume dismisses it and sets it back to null
     * once the camera permission is granted, so a non-null value means the overlay is up.
     */
    private var permissionPopup: PopupWindow? = null
    private var permissionView: View? = null

    private lateinit var cameraViewModel : BaseViewModel
    private lateinit var watermarkVM: WaterMarkVM
    /**
     * Assigned in initPopupWindow. onDestroy, onImageViewClick, onPreviewTouch and the settings
     * panel all touch it, so initPopupWindow has to run in onCreate before any of them.
     */
    private lateinit var mPopupWindow: PopupWindow
    private var selectionListener: MediaSelectionCallback? = null

    /**
     * Starts true while the normal icon set shows. setHomeIconsWhite changes it to false and
     * setHomeIconsNormal changes it back. Each returns early when the flag already matches, so
     * repeated ratio emissions don't reload drawables.
     */
    private var homeIconsWhite = true

    override fun getLayoutId(): Int {
        return 2131492893
    }

    /**
     * Both popups are dismissed before super.onDestroy so no popup window stays attached to the
     * finishing activity. permissionPopup is null when no overlay was ever shown.
     */
    override fun onDestroy() {
        mPopupWindow.dismiss()
        permissionPopup?.dismiss()
        super.onDestroy()
        findViewById<FoldHintView>(R.id.fhv_build_pic_hint).release()
    }

    /**
     * The setting, ratio and clock icons share onImageViewClick, which picks the popup panel by
     * view id. The switch icon gets its own listener that flips the camera and then calls the
     * renderer.
     */
    private fun bindClickListeners() {
        findViewById<TouchedImageView>(R.id.tiv_camera_setting).setImageViewClickListener(this)
        findViewById<TouchedImageView>(R.id.tiv_camera_ratio).setImageViewClickListener(this)
        findViewById<TouchedImageView>(R.id.tiv_camera_clock).setImageViewClickListener(this)
        findViewById<TouchedImageView>(R.id.tiv_camera_switch).setImageViewClickListener(object : TouchedImageView.ImageViewClickListener {
            override fun onImageViewClick(view: View) {
                mCamera.switchCamera()
                mFURenderer.k0()
            }
        })
        // The shutter has no debounce and goes straight to startCountdownCapture.
        findViewById<ImageView>(R.id.recordBtn).setOnClickListener { startCountdownCapture() }
        // clicks that follow the previous one on the same view within 800 ms are ignored
        findViewById<LinearLayout>(R.id.cameraFilterLL).setOnClickListener { v: View ->
            val clickTime = System.currentTimeMillis()
            // A LinearLayout is not Checkable, so the 800 ms gate always applies here. For
            // example, a second tap 500 ms after the first is dropped, and one at 900 ms opens the
            // popup again.
            if (clickTime - getLastClickTime(v) > 800 || v is Checkable) {
                setLastClickTime(v, clickTime)
                // The popup gets mFURenderer so it can reach the renderer directly.
                FilterPopup(this@MainActivity, mFURenderer).show()
            }
        }
        findViewById<LinearLayout>(R.id.cameraWaterLL).setOnClickListener { v: View ->
            val clickTime = System.currentTimeMillis()
            if (clickTime - getLastClickTime(v) > 800 || v is Checkable) {
                setLastClickTime(v, clickTime)
                WatermarkDialog(this@MainActivity, watermarkVM).show(supportFragmentManager, "watermark")
            }
        }
        findViewById<LinearLayout>(R.id.cameraAlbumLL).setOnClickListener { v: View ->
            val clickTime = System.currentTimeMillis()
            if (clickTime - getLastClickTime(v) > 800 || v is Checkable) {
                setLastClickTime(v, clickTime)
                val intent = Intent(this@MainActivity, PhotoCollectionActivity::class.java)
                startActivity(intent)
            }
        }
        findViewById<LinearLayout>(R.id.cameraBuildPicLL).setOnClickListener { v: View ->
            val clickTime = System.currentTimeMillis()
            if (clickTime - getLastClickTime(v) > 800 || v is Checkable) {
                setLastClickTime(v, clickTime)
                // The chosen reference comes back through onBuildPicSelected, because this
                // activity implements BuildPicDialog.BuildPicListener.
                BuildPicDialog().show(supportFragmentManager, "")
            }
        }
        findViewById<ImageView>(R.id.iv_build_pic_hint_on_water).setOnClickListener { v: View ->
            val clickTime = System.currentTimeMillis()
            if (clickTime - getLastClickTime(v) > 800 || v is Checkable) {
                setLastClickTime(v, clickTime)
                // The visibility of the help-line image is the "guide active" flag. While it
                // shows, tapping the on-watermark icon opens the detail sheet; otherwise the
                // leftover icon is just hidden.
                if (isViewVisible(findViewById<ImageView>(R.id.iv_build_pic_help_line))) {
                    showBuildPicBottomSheet()
                } else {
                    findViewById<ImageView>(R.id.iv_build_pic_hint_on_water).setVisibility(View.INVISIBLE)
                }
            }
        }
        findViewById<ImageView>(R.id.iv_build_pic_hint_close).setOnClickListener { closeView: View ->
            val clickTime = System.currentTimeMillis()
            if (clickTime - getLastClickTime(closeView) > 800 || closeView is Checkable) {
                setLastClickTime(closeView, clickTime)
                // Goes through the same path as onBuildPicHelpClose, so every guide view and the
                // guide image are cleared together.
                hideBuildPicGuides()
            }
        }
    }

    /**
     * Places the no-watermark hint card at an offset from the bottom of rootView. The top margin
     * is rootView height plus a negative dp offset: −77 dp by default, −3 for WH11 and −161 for
     * WH916. With a 1600 px root and dp2px doubling, −77 dp gives 1600 − 154 = 1446 px.
     */
    private fun layoutBuildPicHint() {
        val params = findViewById<CardView>(R.id.cv_build_pic_hint_no_water).getLayoutParams() as FrameLayout.LayoutParams
        var magicSize = -77
        val ratioType = BaseViewModel.ratioData.value
        if (ratioType != null) {
            when (ratioType) {
                BaseViewModel.RatioType.WH11 -> magicSize = -3
                BaseViewModel.RatioType.WH916 -> magicSize = -161
                else -> {}
            }
        }
        // This reads the measured height, so it needs rootView to be laid out. setPreviewHeight
        // posts this call for that reason.
        val topMargin = findViewById<FrameLayout>(R.id.rootView).height + DensityUtil.dp2px(magicSize)
        params.setMargins(DensityUtil.dp2px(5), topMargin, 0, 0)
        findViewById<CardView>(R.id.cv_build_pic_hint_no_water).setLayoutParams(params)
        val hintLayoutParams = findViewById<LinearLayout>(R.id.ll_build_pic_hint).getLayoutParams() as FrameLayout.LayoutParams
        // The hint row sits 45 dp above the card. In the example, 1446 − 90 = 1356 px.
        val toastTopMargin = topMargin - DensityUtil.dp2px(45)
        hintLayoutParams.setMargins(0, toastTopMargin, 0, 0)
    }

    /**
     * The ratio observer picks this for WH916. The filter and build-pic icons swap drawables and
     * all four labels turn white.
     */
    private fun setHomeIconsWhite() {
        if (!homeIconsWhite) {
            return
        }
        homeIconsWhite = false
        findViewById<ImageView>(R.id.iv_home_camera_filter).setImageDrawable(getDrawable(2131231004))
        findViewById<TextView>(R.id.tv_home_camera_filter).setTextColor(Color.WHITE)
        findViewById<ImageView>(R.id.iv_home_build_pic).setImageDrawable(getDrawable(2131231038))
        findViewById<TextView>(R.id.tv_home_build_pic).setTextColor(Color.WHITE)
        findViewById<TextView>(R.id.tv_home_watermark).setTextColor(Color.WHITE)
        findViewById<TextView>(R.id.tv_home_album).setTextColor(Color.WHITE)
    }

    /**
     * The ratio observer picks this for WH34 and WH11. It restores the other drawables and one
     * colour resource on all four labels.
     */
    private fun setHomeIconsNormal() {
        if (homeIconsWhite) {
            return
        }
        homeIconsWhite = true
        findViewById<ImageView>(R.id.iv_home_camera_filter).setImageDrawable(getDrawable(2131231005))
        findViewById<TextView>(R.id.tv_home_camera_filter).setTextColor(resources.getColor(2131099780))
        findViewById<ImageView>(R.id.iv_home_build_pic).setImageDrawable(getDrawable(2131231036))
        findViewById<TextView>(R.id.tv_home_build_pic).setTextColor(resources.getColor(2131099780))
        findViewById<TextView>(R.id.tv_home_watermark).setTextColor(resources.getColor(2131099780))
        findViewById<TextView>(R.id.tv_home_album).setTextColor(resources.getColor(2131099780))
    }

    /**
     * The height comes from applyRatio. The top margin is 162 dp for WH11 and 88 dp for the other
     * ratios, so the square preview sits lower on screen.
     */
    private fun setPreviewHeight(height: Int) {
        val rootFrameLayout = findViewById<FrameLayout>(R.id.rootView)
        val layoutParams = rootFrameLayout.layoutParams as FrameLayout.LayoutParams
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = height
        val topMargin = if (BaseViewModel.ratioData.value == BaseViewModel.RatioType.WH11) DensityUtil.dp2px(162) else DensityUtil.dp2px(88)
        layoutParams.setMargins(0, topMargin, 0, 0)
        // Callers here already run on the main thread, where runOnUiThread runs the block at once.
        runOnUiThread { rootFrameLayout.layoutParams = layoutParams }
        // The post runs after the new size is laid out. That lets layoutBuildPicHint read
        // rootView's updated height when the hint card is showing.
        findViewById<FrameLayout>(R.id.rootView).post {
            if (isViewVisible(findViewById<CardView>(R.id.cv_build_pic_hint_no_water))) {
                layoutBuildPicHint()
            }
        }
    }

    /**
     * Dropping the drawable and hiding the help-line image clears the guide-active flag that the
     * observers and the hint icon check.
     */
    private fun hideBuildPicGuides() {
        findViewById<ImageView>(R.id.iv_build_pic_help_line).setImageDrawable(null)
        findViewById<ImageView>(R.id.iv_build_pic_help_line).setVisibility(View.INVISIBLE)
        findViewById<ImageView>(R.id.iv_build_pic_hint_on_water).setVisibility(View.INVISIBLE)
        findViewById<LinearLayout>(R.id.ll_build_pic_hint).setVisibility(View.INVISIBLE)
        findViewById<CardView>(R.id.cv_build_pic_hint_no_water).setVisibility(View.INVISIBLE)
    }

    /**
     * The bitmaps travel through static setters on AfterTakePhotoActivity, not through intent
     * extras. The selected watermark group is sent as Gson JSON only when one is set.
     */
    private fun openAfterTakePhoto(bitmap: Bitmap, waterBitmap: Bitmap? = null) {
        val intent = Intent(this@MainActivity, AfterTakePhotoActivity::class.java)
        AfterTakePhotoActivity.setBitmap(bitmap)
        AfterTakePhotoActivity.setWaterBitmap(waterBitmap)
        if (watermarkVM.selWaterGroup.value != null) {
            AfterTakePhotoActivity.setNowWatermark(Gson().toJson(watermarkVM.selWaterGroup.value))
        }
        startActivity(intent)
    }

    /**
     * Reads the persisted current filter and its stored level from FilterSP and hands both to the
     * renderer through OnFUControlListener, so the preview opens with the last filter.
     */
    private fun applyFilterLevel() {
        (mFURenderer as OnFUControlListener).b(FilterSP.nowFilter.name)
        (mFURenderer as OnFUControlListener).a(FilterSP.getFilterLevel(FilterSP.nowFilter.name))
    }

    private fun bindWatermarkObservers() {
        // While a guide shows, the hint switches to the variant that matches whether a watermark
        // is set. A non-null group is rebuilt into waterCons; a null one leaves the layer as it
        // is.
        observeLiveData(this@MainActivity, watermarkVM.selWaterGroup) { waterGroup: WaterGroup? ->
            if (isViewVisible(findViewById<ImageView>(R.id.iv_build_pic_help_line))) {
                if (waterGroup != null) showWatermarkBuildPicHint() else showNoWatermarkBuildPicHint()
            }
            if (waterGroup != null) WatermarkLoader.loadWaterGroup(findViewById<ARelativeLayout>(R.id.waterCons), waterGroup, this@MainActivity)
        }
        // A true value empties the watermark layer and nulls selWaterGroup, which also reaches the
        // observer above with null.
        observeLiveData(
            this@MainActivity, watermarkVM.watermarkCleared) { cleared: Boolean ->
                if (cleared) {
                    findViewById<ARelativeLayout>(R.id.waterCons).removeAllViews()
                    watermarkVM.selWaterGroup.value = null
                    if (isViewVisible(findViewById<ImageView>(R.id.iv_build_pic_help_line))) {
                        showNoWatermarkBuildPicHint()
                    }
                }
            }
        // On each ratio change, the guide image is reloaded in the matching size, but only while a
        // guide shows and BuildPicPrefs holds info. WH916 then uses white icons and the other two
        // ratios use normal ones.
        observeLiveData(
            this@MainActivity, BaseViewModel.ratioData) { ratio: BaseViewModel.RatioType? ->
                if (ratio != null) {
                    when (ratio) {
                        BaseViewModel.RatioType.WH34 -> {
                            if (isViewVisible(findViewById<ImageView>(R.id.iv_build_pic_help_line)) && BuildPicPrefs.getBuildPicInfo() != null) {
                                Glide.with(this@MainActivity).load(BuildPicPrefs.getBuildPicInfo()!!.ratio3_4).into(findViewById<ImageView>(R.id.iv_build_pic_help_line))
                            }
                            setHomeIconsNormal()
                        }
                        BaseViewModel.RatioType.WH11 -> {
                            if (isViewVisible(findViewById<ImageView>(R.id.iv_build_pic_help_line)) && BuildPicPrefs.getBuildPicInfo() != null) {
                                Glide.with(this@MainActivity).load(BuildPicPrefs.getBuildPicInfo()!!.ratio1_1).into(findViewById<ImageView>(R.id.iv_build_pic_help_line))
                            }
                            setHomeIconsNormal()
                        }
                        BaseViewModel.RatioType.WH916 -> {
                            if (isViewVisible(findViewById<ImageView>(R.id.iv_build_pic_help_line)) && BuildPicPrefs.getBuildPicInfo() != null) {
                                Glide.with(this@MainActivity).load(BuildPicPrefs.getBuildPicInfo()!!.ratio9_16).into(findViewById<ImageView>(R.id.iv_build_pic_help_line))
                            }
                            setHomeIconsWhite()
                        }
                        else -> {}
                    }
                }
            }
    }

    /**
     * Only the "on" look is applied here for touch capture and auto-save. The "off" look comes
     * from the inflated layout, and flash is not synced.
     */
    private fun syncPopupSettings() {
        val settingPop = mPopupWindow.contentView.findViewById<LinearLayout>(R.id.popSettingLL)
        if (CameraPrefs.isTouchCapture()) {
            settingPop.findViewById<ImageView>(R.id.touchIV).setImageResource(2131231123)
            settingPop.findViewById<TextView>(R.id.touchTv).setTextColor(Color.WHITE)
        }
        if (CameraPrefs.isAutoSave()) {
            settingPop.findViewById<ImageView>(R.id.autoSaveIV).setImageResource(2131231117)
            settingPop.findViewById<TextView>(R.id.autoSaveTV).setTextColor(Color.WHITE)
        }
    }

    /**
     * The popup is neither focusable nor dismissed by outside touches. Instead it is closed
     * explicitly by onImageViewClick, onPreviewTouch and the settings entry.
     */
    private fun initPopupWindow() {
        mPopupWindow = PopupWindow(LayoutInflater.from(this).inflate(2131493005, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        mPopupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mPopupWindow.setOutsideTouchable(false)
        mPopupWindow.isFocusable = false
        mPopupWindow.animationStyle = 2131755712
        val ratioTab = mPopupWindow.contentView.findViewById<RadioGroup>(R.id.popRatioLL)
        // Each known id sets the ratio icon and returns the height from applyRatio, which
        // setPreviewHeight then applies. An unknown id falls back to WH34 and leaves the icon as
        // it is.
        ratioTab.setOnCheckedChangeListener { _: RadioGroup?, checkedId: Int ->
            val previewHeight = when (checkedId) {
                2131296720 -> {
                    findViewById<TouchedImageView>(R.id.tiv_camera_ratio).setImageDrawable(resources.getDrawable(2131231105, null))
                    cameraViewModel.applyRatio(BaseViewModel.RatioType.WH34)
                }
                2131296721 -> {
                    findViewById<TouchedImageView>(R.id.tiv_camera_ratio).setImageDrawable(resources.getDrawable(2131231109, null))
                    cameraViewModel.applyRatio(BaseViewModel.RatioType.WH916)
                }
                2131296722 -> {
                    findViewById<TouchedImageView>(R.id.tiv_camera_ratio).setImageDrawable(resources.getDrawable(2131231101, null))
                    cameraViewModel.applyRatio(BaseViewModel.RatioType.WH11)
                }
                else -> cameraViewModel.applyRatio(BaseViewModel.RatioType.WH34)
            }
            setPreviewHeight(previewHeight)
        }
        val countTab = mPopupWindow.contentView.findViewById<RadioGroup>(R.id.popCountTimeLL)
        countTab.setOnCheckedChangeListener { _: RadioGroup?, checkedId: Int ->
            val mode = when (checkedId) {
                2131296528 -> 10
                2131296844 -> 7
                2131296923 -> 3
                else -> 0
            }
            CameraPrefs.setCountDown(mode)
        }
        // The click handlers are attached first, and then the saved preferences are reflected in
        // the panel.
        initSettingPopup()
        syncPopupSettings()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 15 with RESULT_OK is handled. Matisse.obtainResult pulls the chosen
        // Uris out of the intent, and the callback is skipped when none is set.
        if (requestCode == 15 && resultCode == RESULT_OK) {
            val mSelected = Matisse.obtainResult(data)
            selectionListener?.onMediaSelected(mSelected)
            Log.d("Matisse", "mSelected: $mSelected")
        }
    }

    /**
     * The guide URL follows the current ratio, and a null ratio falls back to the 3:4 image.
     * Showing the help line turns on the guide-active state, and the hint variant then depends on
     * whether a watermark is selected.
     */
    override fun onBuildPicSelected(buildPicInfoBean: BuildPicInfoBean) {
        var url: String? = null
        val ratioType = BaseViewModel.ratioData.value
        if (ratioType != null) {
            when (ratioType) {
                BaseViewModel.RatioType.WH34 -> url = buildPicInfoBean.ratio3_4
                BaseViewModel.RatioType.WH11 -> url = buildPicInfoBean.ratio1_1
                BaseViewModel.RatioType.WH916 -> url = buildPicInfoBean.ratio9_16
                else -> url = buildPicInfoBean.ratio3_4
            }
        } else {
            url = buildPicInfoBean.ratio3_4
        }
        Glide.with(this).load(url).into(findViewById<ImageView>(R.id.iv_build_pic_help_line))
        findViewById<ImageView>(R.id.iv_build_pic_help_line).setVisibility(View.VISIBLE)
        if (watermarkVM.selWaterGroup.value != null) {
            showWatermarkBuildPicHint()
        } else {
            showNoWatermarkBuildPicHint()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both view models must exist before initWatermarkLayer and initPopupWindow, which read
        // cameraViewModel and watermarkVM.
        watermarkVM = ViewModelProvider(this).get(WaterMarkVM::class.java)

        cameraViewModel = ViewModelProvider(this).get(BaseViewModel::class.java)
        findViewById<AProgressView>(R.id.recordBtn2).setData(MediaObject())
        StatusBarUtil.d(this@MainActivity, -0x1, 0)
        StatusBarUtil.f(this@MainActivity)
        // initWatermarkLayer runs before bindWatermarkObservers, so the layer is cleared first and
        // the first selWaterGroup emission then rebuilds it.
        initWatermarkLayer()
        initPopupWindow()
        bindClickListeners()
        applyFilterLevel()
        bindWatermarkObservers()
        // The picker index is stored as the capture mode. takePhotoOrRecord records when that
        // index is 0 and takes a photo for any other index. Index 1 hides the ImageView shutter
        // and gives recordBtn2 a listener that does nothing.
        findViewById<HorizontalPicker>(R.id.bottomPicker).setOnItemSelectedListener { index: Int ->
            CameraPrefs.setCaptureMode(index)
            if (index == 1) {
                findViewById<ImageView>(R.id.recordBtn).visibility = View.GONE
                findViewById<AProgressView>(R.id.recordBtn2).progressListener = object : AProgressView.ProgressListener {
                    override fun onProgress(progress: Int, max: Int) = Unit

                    override fun onFinish() = Unit

                    override fun onStart() = Unit
                }
            } else {
                findViewById<ImageView>(R.id.recordBtn).visibility = View.VISIBLE
            }
        }
        // On first use, the camera opens only from the dialog's callback. On later launches it
        // opens straight away.
        if (SettingPrefs.isFirstUse()) {
            val dialog = FirstUseDialog { openCameraWithPermissionCheck() }
            dialog.show(supportFragmentManager, FirstUseDialog::class.java.name)
        } else {
            openCameraWithPermissionCheck()
        }
    }

    override fun onImageViewClick(view: View) {
        // showAtLocation does nothing while the window is already showing. Dismissing first lets a
        // tap on another icon move the popup under that icon.
        if (mPopupWindow.isShowing) {
            mPopupWindow.dismiss()
        }
        val intArray = IntArray(2)
        view.getLocationInWindow(intArray)
        // The popup's top edge is placed at the icon's bottom edge, found as its window y plus its
        // height.
        mPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, view.height + intArray[1])
        val popTriView = mPopupWindow.contentView.findViewById<TriangleView>(R.id.triangle_view)
        // The triangle is centred on the icon and then shifted left by 6 dp. For an icon at x =
        // 300 px, 96 px wide, with 6 dp = 12 px, x = 300 + 48 − 12 = 336.
        popTriView.x = intArray[0] + view.width / 2.0f - DensityUtil.dp2pxF(6f)
        // Exactly one panel is made visible. The others are INVISIBLE, not GONE, so the popup
        // keeps its size.
        when (view.id) {
            R.id.tiv_camera_clock -> {
                mPopupWindow.contentView.findViewById<LinearLayout>(R.id.popSettingLL).visibility = View.INVISIBLE
                mPopupWindow.contentView.findViewById<LinearLayout>(R.id.popRatioLL).visibility = View.INVISIBLE
                mPopupWindow.contentView.findViewById<LinearLayout>(R.id.popCountTimeLL).visibility = View.VISIBLE
            }

            R.id.tiv_camera_ratio -> {
                mPopupWindow.contentView.findViewById<LinearLayout>(R.id.popSettingLL).visibility = View.INVISIBLE
                mPopupWindow.contentView.findViewById<LinearLayout>(R.id.popRatioLL).visibility = View.VISIBLE
                mPopupWindow.contentView.findViewById<LinearLayout>(R.id.popCountTimeLL).visibility = View.INVISIBLE
            }

            R.id.tiv_camera_setting -> {
                mPopupWindow.contentView.findViewById<LinearLayout>(R.id.popSettingLL).visibility = View.VISIBLE
                mPopupWindow.contentView.findViewById<LinearLayout>(R.id.popRatioLL).visibility = View.INVISIBLE
                mPopupWindow.contentView.findViewById<LinearLayout>(R.id.popCountTimeLL).visibility = View.INVISIBLE
            }
        }
    }

    private fun initSettingPopup() {
        val settingPop = mPopupWindow.contentView.findViewById<LinearLayout>(R.id.popSettingLL)
        val touchLL = settingPop.findViewById<LinearLayout>(R.id.touchLL)
        // The toggle calls return the new state, and the icon and label follow it. The "off" look
        // uses a separate colour resource.
        touchLL.setOnClickListener { view: View ->
            if (CameraPrefs.toggleTouchCapture()) {
                view.findViewById<ImageView>(R.id.touchIV).setImageResource(2131231123)
                view.findViewById<TextView>(R.id.touchTv).setTextColor(Color.WHITE)
            } else {
                view.findViewById<ImageView>(R.id.touchIV).setImageResource(2131231124)
                view.findViewById<TextView>(R.id.touchTv).setTextColor(resources.getColor(2131099897))
            }
        }
        val flashLL = settingPop.findViewById<LinearLayout>(R.id.flashLL)
        flashLL.setOnClickListener {
            // switchFlashMode advances the stored mode and returns it to the camera. Only the
            // "torch" mode shows the lit icon.
            mCamera.setFlashMode(
                CameraPrefs.switchFlashMode())
            if (CameraPrefs.getFlashMode() == "torch") {
                it.findViewById<ImageView>(R.id.flashIV).setImageResource(2131231119)
                it.findViewById<TextView>(R.id.flashTV).setTextColor(Color.WHITE)
            } else {
                it.findViewById<ImageView>(R.id.flashIV).setImageResource(2131231120)
                it.findViewById<TextView>(R.id.flashTV).setTextColor(resources.getColor(2131099897))
            }
        }
        val autoSaveLL = settingPop.findViewById<LinearLayout>(R.id.autoSaveLL)
        autoSaveLL.setOnClickListener { view: View ->
            if (CameraPrefs.toggleAutoSave()) {
                view.findViewById<ImageView>(R.id.autoSaveIV).setImageResource(2131231117)
                view.findViewById<TextView>(R.id.autoSaveTV).setTextColor(Color.WHITE)
            } else {
                view.findViewById<ImageView>(R.id.autoSaveIV).setImageResource(2131231118)
                view.findViewById<TextView>(R.id.autoSaveTV).setTextColor(resources.getColor(2131099897))
            }
        }
        val settingLL = settingPop.findViewById<LinearLayout>(R.id.cameraSettingLL)
        settingLL.setOnClickListener { v ->
            val clickTime = System.currentTimeMillis()
            // The gate is checked on settingLL itself, which is the clicked view. The popup is
            // dismissed before the settings screen opens.
            if (clickTime - getLastClickTime(settingLL) > 800 || settingLL is Checkable) {
                setLastClickTime(settingLL, clickTime)
                mPopupWindow.dismiss()
                val intent = Intent(this@MainActivity, CameraSettingActivity::class.java)
                startActivity(intent)
            }
        }
    }

    /**
     * With a watermark set, only the small icon is shown; the text row and the card are hidden.
     */
    private fun showWatermarkBuildPicHint() {
        findViewById<ImageView>(R.id.iv_build_pic_hint_on_water).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_build_pic_hint).visibility = View.INVISIBLE
        findViewById<CardView>(R.id.cv_build_pic_hint_no_water).visibility = View.INVISIBLE
    }

    /**
     * BuildPicPrefs must hold info here, because both reads use !!. The card needs laying out
     * after it becomes visible, since its position depends on the current ratio.
     */
    private fun showNoWatermarkBuildPicHint() {
        Glide.with(this).load(BuildPicPrefs.getBuildPicInfo()!!.image_nodesc).into(findViewById<ImageView>(R.id.iv_build_pic_hint_no_water))
        findViewById<FoldHintView>(R.id.fhv_build_pic_hint).setText(BuildPicPrefs.getBuildPicInfo()!!.desc)
        findViewById<LinearLayout>(R.id.ll_build_pic_hint).visibility = View.VISIBLE
        findViewById<FoldHintView>(R.id.fhv_build_pic_hint).startFold(true)
        findViewById<CardView>(R.id.cv_build_pic_hint_no_water).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_build_pic_hint_on_water).visibility = View.INVISIBLE
        layoutBuildPicHint()
    }

    /**
     * Mode 0 records and any other mode takes a photo. The mode is written by the bottom picker.
     */
    private fun takePhotoOrRecord() {
        if (CameraPrefs.getCaptureMode() == 0) {
            startRecording()
        } else {
            takePhoto()
        }
    }

    /**
     * A non-zero countdown defers capture to onCountDownEnd. The countdown runs over the
     * viewfinder and is tied to this activity's lifecycle.
     */
    private fun startCountdownCapture() {
        if (CameraPrefs.getCountDown() != 0) {
            CountDownPop(this@MainActivity, lifecycle, findViewById<GLSurfaceView>(R.id.viewFinder)).start(CameraPrefs.getCountDown(), object : CountDownPop.CountDownListener {
                override fun onCountDownEnd() {
                    takePhotoOrRecord()
                }
            })
        } else {
            takePhotoOrRecord()
        }
    }

    private fun showBuildPicBottomSheet() {
        // This needs stored build-pic info, because the sheet is built from BuildPicPrefs with !!.
        BuildPicHintBottomSheet(BuildPicPrefs.getBuildPicInfo()!!).show(supportFragmentManager, "")
    }

    override fun onBuildPicHelpClose() {
        hideBuildPicGuides()
    }

    /**
     * Returning from the settings screen with the camera permission granted removes the overlay.
     * Nulling permissionPopup makes later resumes skip this block.
     */
    override fun onResume() {
        super.onResume()
        if (permissionPopup != null && PermissionUtils.hasSelfPermissions(this, "android.permission.CAMERA")) {
            permissionPopup?.dismiss()
            permissionView?.visibility = View.GONE
            permissionPopup = null
        }
    }

    fun checkCameraPermission() {
        openCameraWithPermissionCheck()
    }

    fun openCamera() {}

    // full-screen overlay; a tap on it leads to the permission settings
    fun showPermissionOverlay() {
        // The stub's inflated view is kept so onResume can hide it.
        permissionView = findViewById<ViewStub>(R.id.view_stub).inflate()
        permissionPopup = PopupWindow(this)
        // An empty LinearLayout covers the whole window, so a tap anywhere reaches the click
        // listener below.
        permissionPopup!!.contentView = LinearLayout(this)
        permissionPopup?.height = ViewGroup.LayoutParams.MATCH_PARENT
        permissionPopup?.width = ViewGroup.LayoutParams.MATCH_PARENT
        permissionPopup?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        permissionPopup?.isOutsideTouchable = false

        permissionPopup?.contentView?.setOnClickListener {
            PermissionHelper.openPermissionSettings(this)
        }
        permissionPopup?.showAtLocation(findViewById<FrameLayout>(R.id.rootView), Gravity.NO_GRAVITY, 0, 0)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The codes and results are forwarded to the two-argument onRequestPermissionsResult.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    override fun createRenderer(): FURenderer {
        val builder = FURenderer.Builder(this).c(1).d(1).e(true).f(true).b(1)
        return builder.build()
    }

    /**
     * These overrides supply the focus view, light seek bar, viewfinder and light layout that
     * FUBaseActivity asks for.
     */
    override fun getCameraFocus(): CameraFocus {
        return findViewById(R.id.photograph_focus)
    }

    override fun getLightSeekBar(): VerticalSeekBar {
        return findViewById(R.id.photograph_light_seek)
    }

    override fun getViewFinder(): GLSurfaceView {
        return findViewById<GLSurfaceView>(R.id.viewFinder)
    }

    override fun getLightLayout(): LinearLayout {
        return findViewById(R.id.photograph_light_layout)
    }

    override fun onPreviewTouch(e: MotionEvent, selectOnView: Boolean) {
        // A touch while the popup shows only closes it. With touch capture on, the tap starts a
        // capture; otherwise it focuses at the first pointer's position.
        if (mPopupWindow.isShowing) {
            mPopupWindow.dismiss()
            return
        }
        if (CameraPrefs.isTouchCapture()) {
            startCountdownCapture()
        } else {
            focusAt(e.getX(0), e.getY(0))
        }
    }

    override fun onPhotoCaptured(bitmap: Bitmap) {
        // With a watermark, the block runs on the UI thread because it draws the views in
        // waterCons into a bitmap. That bitmap is sized by applyRatioValue and merged over the
        // photo. The next screen gets both the plain photo and the merged one.
        if (watermarkVM.selWaterGroup.value != null) {
            runOnUiThread {
                val stickerBitmap = findViewById<ARelativeLayout>(R.id.waterCons).createWatermarkBitmap(cameraViewModel.applyRatioValue())
                val resultBitmap = BitmapUtil.mergeBitmap(bitmap, stickerBitmap)
                openAfterTakePhoto(bitmap, resultBitmap!!)
            }
        } else {
            openAfterTakePhoto(bitmap)
        }
    }

    private fun initWatermarkLayer() {
        // The preview starts at 3:4. The layer then gets an empty selection listener and is
        // emptied until an observed watermark group fills it.
        setPreviewHeight(cameraViewModel.applyRatio(BaseViewModel.RatioType.WH34))
        findViewById<ARelativeLayout>(R.id.waterCons).setIModeChangeListener(object : ARelativeLayout.ModeChangeListener {
            override fun onWaterGroupSelected(waterGroup: WaterGroup, flag: Boolean) {
            }
        })
        findViewById<ARelativeLayout>(R.id.waterCons).removeAllViews()
    }

    /**
     * 设置媒体选择回调监听器
     */
    fun setSelectionListener(listener: MediaSelectionCallback?) {
        selectionListener = listener
    }

}
