/*
 * A base camera screen that shows a GPUImage preview, handles focus, exposure and pinch-zoom
 * gestures, records video and takes filtered photos. Subclasses supply the focus ring, exposure
 * layout, seek bar, record button, layout id and photo hooks, and onCreate wires them together
 * before initViews runs. Recording swaps the preview filter for a group that ends in a fresh
 * GPUImageRecordFilter, and finishRecording or a failure puts the current filter back. A photo is
 * rotated, mirrored, cropped to the preview's aspect, filtered and then handed to onPhotoTaken.
 * The volatile flags isTakingPhoto, isPhotoShown and isStartingRecord stop a capture, a state
 * change or a recording start from running twice.
 */
package com.norsalor.camera.base

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar

import androidx.core.math.MathUtils

import app.camera.Camera2Controller
import app.filter.BlendDynamicFilter
import app.filter.CustomShaderFilter
import app.filter.BaseGlFilter
import app.filter.OriginalFilter
import app.settings.FilterStore
import app.settings.WaterManager
import app.util.BitmapUtils
import app.util.CommonUtils

import com.norsalor.camera.App
import com.norsalor.camera.R
import com.norsalor.camera.beans.MediaObject
import com.norsalor.camera.view.AProgressView
import com.norsalor.camera.view.CameraFocus
import com.norsalor.camera.view.VerticalSeekBar
import com.norsalor.camera.vms.CameraRadioViewModel
import com.norsalor.camera.watermask.WatermarkViewGroup
import com.google.gson.Gson

import jp.co.cyberagent.android.gpuimage.GPUImageRecordFilter

import jp.co.cyberagent.android.gpuimage.GPUImage
import com.norsalor.camera.render.GPUImagePreview
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup
import jp.co.cyberagent.android.gpuimage.util.Rotation

abstract class GPUImageBaseActivity : BaseActivity(), Camera2Controller.CameraStateListener {

    /**
     * The factory methods are called once each in onCreate, after setContentView, so they may look
     * up views in the layout.
     */
    protected abstract fun createCameraFocus(): CameraFocus
    protected abstract fun createLightLayout(): LinearLayout
    protected abstract fun createVerticalSeekBar(): VerticalSeekBar
    /**
     * Set in onCreate from R.id.gpu_preview. Every camera call goes through its camera2Loader,
     * which may be null.
     */
    lateinit var gpuImagePreview: GPUImagePreview
    protected abstract fun createRecordButton(): AProgressView
    /**
     * Blocks takePhoto while it is true. Only setTakingPhoto sets it, and the takePicture callback
     * and onStop clear it.
     */
    @Volatile
    private var isTakingPhoto = false
    /**
     * Set once a captured photo is delivered, so onCameraStateChanged ignores camera states until
     * onResume clears it.
     */
    @Volatile
    private var isPhotoShown = false

    protected lateinit var cameraFocus: CameraFocus
    protected lateinit var lightLayout: LinearLayout
    protected lateinit var verticalSeekBar: VerticalSeekBar
    private lateinit var recordButton: AProgressView
    /**
     * These are nullable so onDestroy can drop them. The touch listener dereferences them with !!.
     */
    protected var scaleDetector: ScaleGestureDetector? = null
    protected var gestureDetector: GestureDetector? = null

    /**
     * Re-entry guard for startRecording. While a stop is in progress it stays true until
     * finishRecording or a failed stop clears it.
     */
    @Volatile
    private var isStartingRecord = false
    /**
     * Chooses between the start and stop branches of startRecording.
     */
    private var isVideoRecording = false
    var mediaObject = MediaObject()
    /**
     * An idle recorder exists from the start, so recorder.isRecording() in onPause and showFocusAt
     * works before any recording.
     */
    private var recorder = GPUImageRecordFilter { this.finishRecording() }
    private var lastScale = 1.0f
    /**
     * Main-thread handler that schedules hideFocusRunnable. Each reschedule removes the pending
     * run first, so only one hide is ever queued.
     */
    var handler: Handler = Handler(Looper.getMainLooper())
    companion object



    /**
     * Each scale step sends its scaleFactor to adjustZoom before the default handling. The field
     * is nullable so onDestroy can release it.
     */
    private var scaleListener: ScaleGestureDetector.SimpleOnScaleGestureListener? = object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector) =
            super.onScale(detector.also { adjustZoom(it.scaleFactor) })
    }

    private fun adjustZoom(factor: Float) {
        // a shrinking pinch zooms out, a growing one zooms in
        val delta = if (1f > factor) 0 - factor else factor
        // With the zoom at 40, a factor of 1.1 gives 41.1, stored as 41, and a factor of 0.9 gives
        // 39.1, stored as 39. The result is clamped to 0..100, and a missing loader starts from 0.
        val ratio = MathUtils.clamp((gpuImagePreview.camera2Loader?.getZoomPercent()
            ?: 0) + delta, 0f, 100f)

        try {
            gpuImagePreview.camera2Loader?.setZoomPercent(ratio.toInt())
            // lastScale moves only when setZoomPercent succeeds, so a failed step is measured again
            // against the old scale.
            lastScale = factor
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Used as the preview's autoFocusCallback. The ring is drawn at the centre only when the focus
     * view has no layout, and it is hidden after 1 s, compared with 4 s for a tap.
     */
    private fun showCenterFocus() = runOnUiThread {
        handler.removeCallbacks(hideFocusRunnable)
        with(cameraFocus) {
            if (!hasLayout()) {
                val centerX = gpuImagePreview.width.toFloat() / 2
                val centerY = gpuImagePreview.height.toFloat() / 2
                focusAt(centerX, centerY)
            }
        }
        handler.postDelayed(hideFocusRunnable, 1000)
    }

    /**
     * Tap focus shows the exposure bar at the loader's current exposure, or 50 without a loader.
     * It passes the recording state to focusAtPoint and hides everything again after 4 s.
     */
    open fun showFocusAt(x: Float, y: Float) {
        try {
            lightLayout.visibility = View.VISIBLE
            verticalSeekBar.progress = gpuImagePreview.camera2Loader?.getExposurePercent() ?: 50
            gpuImagePreview.camera2Loader?.focusAtPoint(x.toInt(), y.toInt(), recorder.isRecording())
            cameraFocus.focusAt(x, y)
            handler.removeCallbacks(hideFocusRunnable)
            handler.postDelayed(hideFocusRunnable, 4 * 1000L)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCameraStateChanged(state: Int, w: Int, h: Int) {
        if (isPhotoShown) return

        runOnUiThread {
            // Looked up on every call rather than cached.
            val waterCons = findViewById<WatermarkViewGroup>(R.id.waterCons)
            // State 0 forwards w and h to the preview and clears the black cover after 500 ms. Any
            // other state covers the view in black.
            when (state) {
                0 -> {
                    waterCons.postDelayed({
                        waterCons.setBackgroundColor(Color.TRANSPARENT)
                    }, 500)
                    gpuImagePreview.setRenderSize(w, h)
                }
                else -> {
                    waterCons.setBackgroundColor(Color.BLACK)
                }
            }
        }
    }

    protected abstract fun onFocusTap(ev: MotionEvent, doubleTap: Boolean)

    /**
     * onDown returns true because a GestureDetector that declines ACTION_DOWN makes the touch
     * listener return false. The view would then get no further events, and taps would never be
     * confirmed.
     */
    private var gestureListener: GestureDetector.SimpleOnGestureListener? =
        object : GestureDetector.SimpleOnGestureListener() {
            override fun onDown(e: MotionEvent) = true
            override fun onSingleTapConfirmed(ev: MotionEvent): Boolean {
                onFocusTap(ev, false)
                return true
            }

            override fun onDoubleTap(ev: MotionEvent): Boolean {
                onFocusTap(ev, true)
                return true
            }
        }

    /**
     * Collapses the focus ring to zero bounds, hides the exposure layout and cancels auto-focus.
     * It runs 1 s or 4 s after the last focus or exposure interaction.
     */
    private val hideFocusRunnable: Runnable = Runnable {
        cameraFocus.layout(0, 0, 0, 0)
        lightLayout.visibility = View.INVISIBLE
        gpuImagePreview.camera2Loader?.cancelAutoFocus()
    }

    // 1: recording started, 2: recording finished, 3: recording failed
    abstract fun onRecordStateChanged(x: Int)
    /**
     * Touch handling relies on the detectors and lateinit views, so this must run after they are
     * created in onCreate.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setupTouchListeners() {
        // Each progress change applies the exposure at once and pushes the hide back to 4 s, so
        // the bar stays up while it is being dragged.
        verticalSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                gpuImagePreview.camera2Loader?.setExposurePercent(progress)
                handler.removeCallbacks(hideFocusRunnable)
                handler.postDelayed(hideFocusRunnable, 4000)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        gpuImagePreview.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                // One finger goes to tap detection and two go to pinch zoom. Three or more fall
                // through to the activity's own onTouchEvent.
                val numPointers = event.pointerCount

                return when (numPointers) {
                    1 -> gestureDetector!!.onTouchEvent(event)

                    2 -> scaleDetector!!.onTouchEvent(event)

                    else -> super@GPUImageBaseActivity.onTouchEvent(event)

                }
            }

        })
    }

    abstract fun getLayoutResId(): Int
    /**
     * The order matters. The layout comes first, then the subclass views, then the detectors, then
     * the touch listeners that use them, with initViews last so subclasses see every field set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(getLayoutResId())

        cameraFocus = createCameraFocus()
        lightLayout = createLightLayout()
        verticalSeekBar = createVerticalSeekBar()
        gpuImagePreview = findViewById<GPUImagePreview>(R.id.gpu_preview).apply {
            autoFocusCallback = {
                showCenterFocus()
            }
        }

        // The record button and recording share the same mediaObject instance.
        recordButton = createRecordButton().apply {
            setData(this@GPUImageBaseActivity.mediaObject)
        }

        scaleDetector = ScaleGestureDetector(this, scaleListener)
        gestureDetector = GestureDetector(this, gestureListener)
        setupTouchListeners()

        CommonUtils.checkUpdate(this@GPUImageBaseActivity)
        initViews()
    }
    abstract fun initViews()
        /**
         * Releases the detectors and listeners, which hold references back to the activity.
         */
        override fun onDestroy() {
        super.onDestroy()
        gestureDetector = null
        scaleDetector = null
        scaleListener = null
        gestureListener = null
    }

    override fun onPause() {
        super.onPause()
        // An active recording is stopped before the preview is released by releaseCamera().
        if (recorder.isRecording()) {
            stopRecorder()
        }
        // The camera is released on every pause and restarted in onResume.
        gpuImagePreview.releaseCamera()
    }

    /**
     * Clearing isPhotoShown lets camera state changes reach the watermark cover and render size
     * again.
     */
    override fun onResume() {
        super.onResume()
        gpuImagePreview.startCamera()
        isPhotoShown = false
    }

    /**
     * Clearing the flag here keeps an unfinished capture from blocking takePhoto after the screen
     * returns.
     */
    override fun onStop() {
        super.onStop()
        isTakingPhoto = false
    }


    /**
     * Passes the filter to the base activity and then sets it on the preview. During recording
     * this replaces the recording group.
     */
    override fun applyFilter(glGlFilter: BaseGlFilter) {
        super.applyFilter(glGlFilter)
        gpuImagePreview.setFilter(glGlFilter)
    }

    /**
     * This is the finish callback given to every GPUImageRecordFilter. It reports state 2, resets
     * the flags and button, closes the media part and restores the preview filter, and it clears
     * isStartingRecord last.
     */
    private fun finishRecording() {
        onRecordStateChanged(2)
        isVideoRecording = false
        recordButton.stop()
        mediaObject.stopRecord(this, mediaObject)
        applyCurrentFilter()
        isStartingRecord = false
    }

    /**
     * Re-applies filter from the base activity. When that is null, OriginalFilter goes through
     * applyFilter, so the base activity is told about it too.
     */
    fun applyCurrentFilter() {
        filter?.let {
            gpuImagePreview.setFilter(it)
        } ?: applyFilter(OriginalFilter())
    }

    /**
     * Only 90, 180 and 270 map to a rotation. Any other value, such as 0 or 45, gives NORMAL.
     */
    private fun rotationModeOf(degrees: Int) = when (degrees) {
        90 -> Rotation.ROTATION_90
        180 -> Rotation.ROTATION_180
        270 -> Rotation.ROTATION_270
        else -> Rotation.NORMAL
    }

    /**
     * The view is resized before the orientation is read. The !! assumes the loader exists once
     * the camera has started.
     */
    fun refreshPreviewRotation() {
        gpuImagePreview.camera2Loader?.resizeView()
        val rotationMode = rotationModeOf(gpuImagePreview.camera2Loader!!.getCameraOrientation())
        gpuImagePreview.applyRotation(rotationMode, gpuImagePreview.camera2Loader!!.isFrontFacing)
    }

    /**
     * The camera is switched first, so the orientation and facing read afterwards belong to the
     * new camera.
     */
    fun resetPreviewRotation() {
        gpuImagePreview.camera2Loader?.switchCamera()
        val rotationMode = rotationModeOf(gpuImagePreview.camera2Loader!!.getCameraOrientation())
        gpuImagePreview.applyRotation(rotationMode, gpuImagePreview.camera2Loader!!.isFrontFacing)
    }

    /**
     * Returns null when WaterManager has no watermark URL. Otherwise it builds a blend filter
     * whose fragment shader depends on the current aspect ratio.
     */
    private fun createWatermarkFilter(): BlendDynamicFilter? {
        val wsUrl = WaterManager.getWaterUrl()
        if (wsUrl.isEmpty()) {
            return null
        }
        val aspect = CameraRadioViewModel.radioLiveData.value
        // All three shaders composite c1, from the second texture, over c2 as c1 +
        // c2·c2.a·(1−c1.a). They differ only in how c1 is sampled. For WH11, x = 0.5 samples
        // 0.5/0.75 − 0.125 ≈ 0.542 and y is flipped. For WH916, y = 0.25 samples (1 − 0.25)/0.75 =
        // 1.0. Any other ratio only flips y.
        val blendFragmentShader: String = when (aspect) {
            CameraRadioViewModel.AspectRatio.WH11 ->
                """varying highp vec2 textureCoordinate;
 varying highp vec2 textureCoordinate2;
 
 uniform sampler2D inputImageTexture;
 uniform sampler2D inputImageTexture2;
 
 void main()
 {
lowp vec4 c2 = texture2D(inputImageTexture, textureCoordinate);
lowp vec4 c1 = texture2D(inputImageTexture2, vec2(textureCoordinate2.x / 0.75 - 0.125, 1.0-textureCoordinate2.y));
     
     lowp vec4 outputColor;
     
     outputColor.r = c1.r + c2.r * c2.a * (1.0 - c1.a);

     outputColor.g = c1.g + c2.g * c2.a * (1.0 - c1.a);
     
     outputColor.b = c1.b + c2.b * c2.a * (1.0 - c1.a);
     
     outputColor.a = c1.a + c2.a * (1.0 - c1.a);
     
     gl_FragColor = outputColor;
 }"""
            CameraRadioViewModel.AspectRatio.WH916 ->
                """varying highp vec2 textureCoordinate;
 varying highp vec2 textureCoordinate2;
 
 uniform sampler2D inputImageTexture;
 uniform sampler2D inputImageTexture2;
 
 void main()
 {
     lowp vec4 c2 = texture2D(inputImageTexture, textureCoordinate);
	 lowp vec4 c1 = texture2D(inputImageTexture2, vec2(textureCoordinate2.x, (1.0 - textureCoordinate2.y) / 0.75));
     
     lowp vec4 outputColor;
     
     outputColor.r = c1.r + c2.r * c2.a * (1.0 - c1.a);

     outputColor.g = c1.g + c2.g * c2.a * (1.0 - c1.a);
     
     outputColor.b = c1.b + c2.b * c2.a * (1.0 - c1.a);
     
     outputColor.a = c1.a + c2.a * (1.0 - c1.a);
     
     gl_FragColor = outputColor;
 }"""
            else ->                 """varying highp vec2 textureCoordinate;
 varying highp vec2 textureCoordinate2;
 
 uniform sampler2D inputImageTexture;
 uniform sampler2D inputImageTexture2;
 
 void main()
 {
     lowp vec4 c2 = texture2D(inputImageTexture, textureCoordinate);
	 lowp vec4 c1 = texture2D(inputImageTexture2, vec2(textureCoordinate2.x,1.0-textureCoordinate2.y));
     
     lowp vec4 outputColor;
     
     outputColor.r = c1.r + c2.r * c2.a * (1.0 - c1.a);

     outputColor.g = c1.g + c2.g * c2.a * (1.0 - c1.a);
     
     outputColor.b = c1.b + c2.b * c2.a * (1.0 - c1.a);
     
     outputColor.a = c1.a + c2.a * (1.0 - c1.a);
     
     gl_FragColor = outputColor;
 }"""
        }
        return BlendDynamicFilter(
            assets,
            wsUrl,
            blendFragmentShader
        )
    }

    /**
     * Acts as a toggle. When no recording is running it builds the recording filter chain and
     * starts, and otherwise it stops the current recorder.
     */
    open fun startRecording() {
        if (isStartingRecord) return

        // Recording starts only when getState() reports 0. A missing loader counts as -1, which never
        // matches.
        if ((gpuImagePreview.camera2Loader?.getState() ?: -1) != 0) {
            return
        }

        isStartingRecord = true
        if (!isVideoRecording) {
            val outputPath = App.buildFilePath(false, true, ".mp4")
            // The chain runs in this order: the current filter, the optional dynamic watermark
            // filter, a blend with the watermark bitmap, and the recorder last. The recorder
            // therefore receives the composited frame that the preview shows.
            val blendFilters = mutableListOf<GPUImageFilter>()
            filter?.let {
                blendFilters.add(it)
            }
            // Stays empty unless a last used watermark group exists, in which case that group is
            // stored as JSON in the media part.
            var lastUsedWaterInfo = ""
            if (WaterManager.getLastUsedWaterGroup() != null) {
                val waterFilter = createWatermarkFilter()
                // With a dynamic watermark in the chain, the bitmap blend samples y as is. Without
                // one, it samples y flipped, the same as when no watermark group exists.
                val blendFilter = if (waterFilter != null) {
                    blendFilters.add(waterFilter)
                    CustomShaderFilter(
                        """varying highp vec2 textureCoordinate;
 varying highp vec2 textureCoordinate2;
 
 uniform sampler2D inputImageTexture;
 uniform sampler2D inputImageTexture2;
 
 void main()
 {
     lowp vec4 c2 = texture2D(inputImageTexture, textureCoordinate);
	 lowp vec4 c1 = texture2D(inputImageTexture2, vec2(textureCoordinate2.x,textureCoordinate2.y));
     
     lowp vec4 outputColor;
     
     outputColor.r = c1.r + c2.r * c2.a * (1.0 - c1.a);

     outputColor.g = c1.g + c2.g * c2.a * (1.0 - c1.a);
     
     outputColor.b = c1.b + c2.b * c2.a * (1.0 - c1.a);
     
     outputColor.a = c1.a + c2.a * (1.0 - c1.a);
     
     gl_FragColor = outputColor;
 }"""
                    )
                } else
                    CustomShaderFilter(
                        """varying highp vec2 textureCoordinate;
 varying highp vec2 textureCoordinate2;
 
 uniform sampler2D inputImageTexture;
 uniform sampler2D inputImageTexture2;
 
 void main()
 {
     lowp vec4 c2 = texture2D(inputImageTexture, textureCoordinate);
	 lowp vec4 c1 = texture2D(inputImageTexture2, vec2(textureCoordinate2.x, 1.0 - textureCoordinate2.y));
     
     lowp vec4 outputColor;
     
     outputColor.r = c1.r + c2.r * c2.a * (1.0 - c1.a);

     outputColor.g = c1.g + c2.g * c2.a * (1.0 - c1.a);
     
     outputColor.b = c1.b + c2.b * c2.a * (1.0 - c1.a);
     
     outputColor.a = c1.a + c2.a * (1.0 - c1.a);
     
     gl_FragColor = outputColor;
 }"""
                    )
                blendFilter.setBitmap(getWatermarkBitmap())
                blendFilters.add(blendFilter)
                lastUsedWaterInfo = Gson().toJson(WaterManager.getLastUsedWaterGroup())
            } else {
                val blendFilter =
                    CustomShaderFilter(
                        """varying highp vec2 textureCoordinate;
 varying highp vec2 textureCoordinate2;
 
 uniform sampler2D inputImageTexture;
 uniform sampler2D inputImageTexture2;
 
 void main()
 {
     lowp vec4 c2 = texture2D(inputImageTexture, textureCoordinate);
	 lowp vec4 c1 = texture2D(inputImageTexture2, vec2(textureCoordinate2.x, 1.0 - textureCoordinate2.y));
     
     lowp vec4 outputColor;
     
     outputColor.r = c1.r + c2.r * c2.a * (1.0 - c1.a);

     outputColor.g = c1.g + c2.g * c2.a * (1.0 - c1.a);
     
     outputColor.b = c1.b + c2.b * c2.a * (1.0 - c1.a);
     
     outputColor.a = c1.a + c2.a * (1.0 - c1.a);
     
     gl_FragColor = outputColor;
 }"""
                    )
                blendFilter.setBitmap(getWatermarkBitmap())
                blendFilters.add(blendFilter)
            }
            // Each recording gets a new recorder bound to finishRecording, which replaces the idle
            // recorder or the previous one.
            recorder = GPUImageRecordFilter { this.finishRecording() }
            blendFilters.add(recorder)
            gpuImagePreview.setFilter(GPUImageFilterGroup(blendFilters))
            // For example, a getRatio() of 90 stores 270, and 0 stores 360.
            val degree = 360 - WaterManager.getRatio()
            mediaObject.buildMediaPart(outputPath, lastUsedWaterInfo, FilterStore.getSelectedFilter(), degree)
            recordButton.start()
            onRecordStateChanged(1)
            isVideoRecording = true
            // The recorder is sized from the preview view's width and height. A failure reports
            // state 3 and restores the preview filter.
            try {
                val height: Int
                val width: Float
                val gpus = gpuImagePreview.camera2Loader?.getCameraOrientation()
                val ratio: Float
                if (gpus == 90 || gpus == 270) {
                    height = 720
                    width = 720f
                    ratio = CameraRadioViewModel.ratioValue
                } else {
                    height = 1280
                    width = 1280f
                    ratio = CameraRadioViewModel.scaleValue
                }
                val textureWidth = gpuImagePreview.width
                val textureHeight = gpuImagePreview.height
                recorder.startRecording(
                    outputPath,
                    textureWidth,
                    textureHeight
                )
            } catch (ioe: Exception) {
                CommonUtils.logMessage("录制失败")
                onRecordStateChanged(3)
                isVideoRecording = false
                recordButton.stop()
                applyCurrentFilter()
            }
            // Cleared after either outcome of the start, so the next call can stop or restart.
            isStartingRecord = false
        } else {
            stopRecorder()
        }

    }

    /**
     * On success nothing is reset here. The rest of the cleanup lives in finishRecording, the
     * callback handed to the recorder. A failure performs the same cleanup directly but reports
     * state 3.
     */
    private fun stopRecorder() {
        try {
            recorder.stopRecording()
        } catch (e: Exception) {
            CommonUtils.logMessage("录制失败")
            onRecordStateChanged(3)
            isVideoRecording = false
            recordButton.stop()
            mediaObject.stopRecord(this, mediaObject)
            applyCurrentFilter()
            isStartingRecord = false
        }
    }

    /**
     * The only place isTakingPhoto becomes true, so callers must set it to block repeated
     * captures.
     */
    fun setTakingPhoto(taking: Boolean) {
        isTakingPhoto = taking
    }

    abstract fun getWatermarkBitmap(): Bitmap?

    abstract fun prepareCapture()
    protected abstract fun onPhotoTaken(bitmap: Bitmap?)
    /**
     * WaterManager is forced fixed and prepareCapture runs before the picture is requested. The
     * forced flag is reset only on the failure path.
     */
    fun takePhoto() {
        if (isTakingPhoto) return
        WaterManager.setForceFixed(true)
        prepareCapture()
        gpuImagePreview.camera2Loader?.takePicture { bitmap, cameraOrientation, isTextureFlipped ->
            bitmap?.let {
                var photoToSave = it
                // The photo is rotated to the camera orientation before any mirroring, so the
                // mirror acts on the upright image.
                photoToSave = BitmapUtils.rotateBitmap(photoToSave, cameraOrientation.toFloat())
                if (isTextureFlipped) photoToSave = BitmapUtils.mirrorHorizontal(photoToSave)
                val tHeight = gpuImagePreview.height
                val uwidth = gpuImagePreview.width

                // crop the photo to the preview's aspect ratio
                val ratio = (photoToSave.width * tHeight).toFloat() / uwidth
                // ratio is the photo height that matches the preview's aspect at the photo's full
                // width, and offset is half of the surplus height.
                val offset: Float = (photoToSave.height - ratio) / 2
                // For a 3000×4000 photo and a 1080×1920 preview, ratio ≈ 5333 exceeds 4000. The
                // crop is then 4000·1080/1920 = 2250 wide, starting at x = 375.
                if (ratio.toInt() > photoToSave.height) {
                    // A preview taller than the photo keeps the photo's height and centres a
                    // narrower band instead.
                    val width = photoToSave.height * uwidth / tHeight.toFloat()
                    photoToSave = Bitmap.createBitmap(
                        photoToSave, ((photoToSave.width - width) / 2).toInt(), 0, width.toInt(), photoToSave.height
                    )
                } else if (offset != 0f) {
                    // For the same photo and a 1080×1080 preview, ratio is 3000 and offset is 500,
                    // so rows 500..3499 are kept. A 1080×1440 preview gives offset 0 and no crop.
                    photoToSave = Bitmap.createBitmap(
                        photoToSave, 0, offset.toInt(), photoToSave.width, ratio.toInt()
                    )
                }

                // The selected filter effect is applied off screen to the cropped bitmap,
                // separately from the live preview filter.
                val gpuImage = GPUImage(this)
                gpuImage.setFilter(FilterStore.getSelectedFilterEffect())
                gpuImage.setImage(photoToSave)
                photoToSave = gpuImage.getBitmapWithFilterApplied(photoToSave, true)
                // Set before delivery, so camera state changes no longer touch the cover or the
                // render size.
                isPhotoShown = true
                onPhotoTaken(photoToSave)
            } ?: {
                // A null bitmap logs a message, releases the forced watermark state and delivers
                // null to the subclass.
                CommonUtils.logMessage("拍摄失败")
                WaterManager.setForceFixed(false)
                onPhotoTaken(null)

            }()
            // Runs after either path, so the next takePhoto is allowed once setTakingPhoto is
            // called again.
            isTakingPhoto = false
        }
    }
}
