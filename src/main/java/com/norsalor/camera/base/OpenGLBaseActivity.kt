/*
 * Template base for camera screens. onCreate takes the layout and views from the subclass, then
 * attaches gestures, the record button and a ready callback to the camera view. One-finger touches
 * reach onTapFocus through a GestureDetector, and two-finger touches drive applyZoom. showFocusAt
 * shows the focus marker and the seek bar, and a shared two-second timer on mainHandler hides them
 * again. toggleRecording switches between starting and stopping a MediaRecorder and fills the
 * mediaObject the record button also holds, while takePhoto crops the captured bitmap to the
 * view's aspect and passes it to onPhotoCaptured.
 */
package com.norsalor.camera.base

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.hardware.Camera
import android.media.MediaRecorder
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import com.norsalor.camera.beans.MediaObject
import com.norsalor.camera.sp.FilterRepository
import com.norsalor.camera.sp.MediaConfig
import com.norsalor.camera.utils.CameraHelper
import com.norsalor.camera.utils.ToastUtil
import com.norsalor.camera.view.AProgressView
import com.norsalor.camera.view.CameraFocus
import com.norsalor.camera.view.VerticalSeekBar
import com.google.gson.Gson
import org.wysaid.view.CameraGLSurfaceView
import org.wysaid.view.CameraRecordGLSurfaceView
import kotlin.math.roundToInt

abstract class OpenGLBaseActivity : BaseActivity() {

    protected lateinit var cameraView: CameraRecordGLSurfaceView
    private lateinit var lightLayout: LinearLayout
    private lateinit var cameraFocus: CameraFocus
    private lateinit var verticalSeekBar: VerticalSeekBar
    private lateinit var recordButton: AProgressView

    // 相机UI状态
    protected val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Shrinks the focus marker to a zero-size rectangle and hides the light layout. It is posted
     * with a two-second delay from both the seek bar and showFocusAt.
     */
    private val hideFocusTask = Runnable {
        cameraFocus.layout(0, 0, 0, 0)
        lightLayout.visibility = View.INVISIBLE
    }

    // 拍摄与缩放状态
    @Volatile
    private var capturing = false
    /**
     * zoomLevel is the integer level last returned by the camera's zoom call. zoomScale is the
     * last pinch scale factor, used to tell whether the pinch is growing or shrinking.
     */
    private var zoomLevel = 0
    private var zoomScale = 1.0f

    // 录制状态
    private var mediaRecorder: MediaRecorder? = null
    /**
     * The same instance is handed to the record button in onCreate and gets a new part each time
     * recording starts.
     */
    protected val mediaObject = MediaObject()
    private var recording = false
    /**
     * Makes toggleRecording ignore calls made while a start or stop is still running.
     */
    @Volatile
    private var recordBusy = false

    /**
     * The detectors are nullable so that onDestroy can drop them and the listeners they hold.
     */
    private var gestureDetector: GestureDetector? = null
    private var scaleDetector: ScaleGestureDetector? = null

    // region 抽象方法（各 Activity 返回自己的布局和 UI 控件）

    protected abstract fun getLayoutId(): Int
    /**
     * Each create method is called once from onCreate after setContentView, in this order: focus,
     * light layout, seek bar, camera view, record button.
     */
    protected abstract fun createCameraView(): CameraRecordGLSurfaceView
    protected abstract fun createCameraFocus(): CameraFocus
    protected abstract fun createLightLayout(): LinearLayout
    protected abstract fun createVerticalSeekBar(): VerticalSeekBar
    protected abstract fun createRecordButton(): AProgressView

    /**
     * Its result is used as the thumbnail path of each recorded part.
     */
    protected abstract fun createOutputPath(): String

    /**
     * Receives 1 after a successful start, 3 when prepare or start throws, and 2 after stopping.
     */
    protected abstract fun setRecordState(state: Int)
    /**
     * isDoubleTap is true from onDoubleTap. It is false from onSingleTapConfirmed, which fires
     * only once the double-tap window has passed.
     */
    abstract fun onTapFocus(event: MotionEvent, isDoubleTap: Boolean)
    abstract fun onPhotoCaptured(bitmap: Bitmap)

    /** 相机 View 创建完成后的回调 */
    protected abstract fun onCameraReady()

    // endregion

    // region 模板方法

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())

        cameraFocus = createCameraFocus()
        lightLayout = createLightLayout()
        verticalSeekBar = createVerticalSeekBar()
        cameraView = createCameraView()
        recordButton = createRecordButton()
        // Links the button to the shared mediaObject before any recording can add parts to it.
        recordButton.setData(mediaObject)

        // 基类统一设置
        cameraView.e(1080, 1920)
        // Subclass setup that needs the camera goes in onCameraReady, which runs only when this
        // callback fires.
        cameraView.setOnCreateCallback { onCameraReady() }

        // 手势检测
        scaleDetector = ScaleGestureDetector(this, scaleListener)
        gestureDetector = GestureDetector(this, tapListener)
        setupTouchListeners()

        ToastUtil.init(this)
    }

    // endregion

    // region 公共流程 —— 对焦

    @SuppressLint("ClickableViewAccessibility")
    private fun setupTouchListeners() {
        verticalSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Maps the 0–100 progress to a fraction, so a progress of 50 passes 0.5.
                cameraView.cameraInstance().o(progress.toFloat() / 100)
                // Removing the callback before posting restarts the two-second hide timer, so the
                // controls stay visible while the bar is being dragged.
                mainHandler.removeCallbacks(hideFocusTask)
                mainHandler.postDelayed(hideFocusTask, 2000)
            }
        })
        // The listener returns the result of the chosen handler. Three or more pointers go to the
        // activity's own onTouchEvent.
        cameraView.setOnTouchListener { _, event ->
            when (event.pointerCount) {
                1 -> gestureDetector!!.onTouchEvent(event)
                2 -> scaleDetector!!.onTouchEvent(event)
                else -> dispatchSuperTouch(event)
            }
        }
    }

    private fun dispatchSuperTouch(event: MotionEvent): Boolean {
        return super.onTouchEvent(event)
    }

    private var scaleListener: ScaleGestureDetector.SimpleOnScaleGestureListener? =
        object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                applyZoom(detector.scaleFactor)
                return super.onScale(detector)
            }
        }

    private var tapListener: GestureDetector.SimpleOnGestureListener? =
        object : GestureDetector.SimpleOnGestureListener() {
            // Returning true from onDown is what lets the detector go on to report taps and double
            // taps.
            override fun onDown(e: MotionEvent) = true

            override fun onDoubleTap(e: MotionEvent): Boolean {
                onTapFocus(e, true)
                return true
            }

            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                onTapFocus(e, false)
                return true
            }
        }

    private fun applyZoom(scale: Float) {
        // A pinch smaller than the previous one is negated. With zoomLevel 3, a scale of 1.1 after
        // 1.0 requests round(4.1) = 4, and a scale of 0.9 after 1.1 requests round(2.1) = 2.
        val s = if (zoomScale > scale) -scale else scale
        try {
            val maxZoom = cameraView.cameraInstance().t((s + zoomLevel).roundToInt())
            // The value returned by the camera becomes the base for the next pinch step.
            zoomLevel = maxZoom
            zoomScale = scale
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    open fun showFocusAt(x: Float, y: Float) {
        try {
            lightLayout.visibility = View.VISIBLE
            val camera = cameraView.cameraInstance()
            // Sets the seek bar from the camera's current fraction, so 0.5 shows as 50.
            verticalSeekBar.progress = (camera.e() * 100).toInt()
            // The tap is passed as fractions of the view size, so a tap at x 540 in a 1080-wide
            // view gives 0.5.
            cameraView.c(x / cameraView.width, y / cameraView.height,
                Camera.AutoFocusCallback { _, c -> CameraHelper.afterAutoFocus(c, cameraView.cameraInstance().d()) })
            cameraFocus.focusAt(x, y)
            mainHandler.removeCallbacks(hideFocusTask)
            mainHandler.postDelayed(hideFocusTask, 2000)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // endregion

    // region 公共流程 —— 录制

    open fun toggleRecording() {
        // The busy flag is cleared at the end whichever branch runs.
        if (recordBusy) return
        recordBusy = true
        if (!recording) {
            val videoPath = com.faceunity.b.a.c + System.currentTimeMillis() + ".mp4"
            val thumbPath = createOutputPath()
            val config = MediaConfig
            // When there are no params, an empty JSON string is stored in the part.
            val json = if (config.params() != null)
                Gson().toJson(config.params()) else ""
            val recorder = MediaRecorder()
            // The camera must be unlocked before MediaRecorder can take it over. The failure path
            // locks it again.
            cameraView.cameraInstance().c().unlock()
            recorder.setCamera(cameraView.cameraInstance().c())
            // MediaRecorder needs the sources set before the output format, and the format set
            // before the file and encoders.
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA)
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER)
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            recorder.setOutputFile(videoPath)
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.DEFAULT)
            recorder.setVideoSize(1280, 720)
            // 8192 * 1000 gives 8,192,000 bits per second.
            recorder.setVideoEncodingBitRate(8192 * 1000)
            recorder.setVideoFrameRate(30)
            cameraView.cameraInstance()
            recorder.setOrientationHint(cameraView.cameraInstance().c)
            try {
                recorder.prepare()
                recorder.start()
                // The part is only recorded and the UI only changed after start succeeds.
                mediaObject.buildMediaPart(videoPath, thumbPath, json,
                    FilterRepository.currentFilter(), config.extras())
                recordButton.startProgress()
                setRecordState(1)
                recording = true
            } catch (e: Exception) {
                recorder.release()
                cameraView.cameraInstance().c().lock()
                ToastUtil.show(this,"录制失败")
                setRecordState(3)
            }
            mediaRecorder = recorder
        } else {
            mediaRecorder?.apply {
                // stop throws a RuntimeException when no valid data was recorded. The exception is
                // caught so that release and the state reset still run.
                try { stop() } catch (e: RuntimeException) { e.printStackTrace() }
                release()
            }
            mediaRecorder = null
            recordButton.stopProgress()
            // Called only when stopping, after the recorder is released.
            mediaObject.stopRecord(this, mediaObject)
            setRecordState(2)
            recording = false
        }
        recordBusy = false
    }

    // endregion

    // region 公共流程 —— 拍照

    open fun takePhoto() {
        // The flag is cleared by setCapturing(false) at the end of the callback, whether or not a
        // bitmap came back.
        if (capturing) return
        capturing = true
        val filter = FilterRepository.currentFilter()
        cameraView.i(object : CameraGLSurfaceView.c_2 {
            override fun a(bitmap: Bitmap?) {
                if (bitmap != null) {
                    // Keeps the centre band of the bitmap whose aspect matches the view. A
                    // 1080x1920 bitmap in a 1080x1440 view gives h = 1440 and offsetY = 240. h
                    // is capped at bitmap.height, and the width is then narrowed to keep the aspect.
                    val h = minOf(bitmap.width * cameraView.height / cameraView.width.toFloat(), bitmap.height.toFloat())
                    // When h was capped, the width shrinks instead: a 1080x1920 bitmap in a
                    // 1080x2400 view gives h = 1920, w = 864 and offsetX = 108.
                    val w = minOf(h * cameraView.width / cameraView.height, bitmap.width.toFloat())
                    val offsetX = ((bitmap.width - w) / 2).toInt()
                    val offsetY = ((bitmap.height - h) / 2).toInt()
                    val cropped = Bitmap.createBitmap(bitmap, offsetX, offsetY, w.toInt(), h.toInt())
                    onPhotoCaptured(cropped)
                } else {
                    ToastUtil.show(this@OpenGLBaseActivity, "拍摄失败")
                }
                setCapturing(false)
            }
        }, null, filter.value, filter.intensity, true)
    }

    // endregion

    protected fun setCapturing(c: Boolean) {capturing = c}
    /**
     * Lets subclasses reset the base level that the next pinch adds to or subtracts from.
     */
    protected fun setZoomLevel(level: Int) {zoomLevel = level}

    override fun onDestroy() {
        super.onDestroy()
        // The detectors and listeners are dropped after super.onDestroy, so the touch handlers no
        // longer hold them.
        scaleDetector = null
        scaleListener = null
        tapListener = null
        gestureDetector = null
    }
}
