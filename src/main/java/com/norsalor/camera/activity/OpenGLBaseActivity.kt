/*
 * Abstract camera screen that connects a CameraRecordGLSurfaceView to touch input and photo
 * capture, and leaves layout, views and result handling to subclasses. onCreate builds the views
 * through the abstract factory methods. One-finger touches then go to a GestureDetector, where a
 * single or double tap calls onTapFocus, and two-finger touches go to a ScaleGestureDetector that
 * drives applyZoom. focusAt and the vertical seek bar share one main-thread handler and one
 * delayed runnable that hides the focus marker and light layout. takePhoto is guarded by the
 * capturing flag and crops the returned bitmap to the view's shape before calling onPhotoCaptured.
 */
package com.norsalor.camera.activity

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.hardware.Camera
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import androidx.appcompat.app.AppCompatActivity
import com.norsalor.camera.util.FocusUtil
import com.norsalor.camera.util.ToastUtil
import com.norsalor.camera.sp.FilterRepository
import com.norsalor.camera.view.CameraFocus
import com.norsalor.camera.view.VerticalSeekBar
import kotlin.math.roundToInt
import org.wysaid.view.CameraGLSurfaceView
import org.wysaid.view.CameraRecordGLSurfaceView

abstract class OpenGLBaseActivity : AppCompatActivity() {

    /**
     * Set in takePhoto and cleared inside the capture callback; volatile so each thread sees the
     * latest write.
     */
    @Volatile
    protected var capturing = false

    private lateinit var verticalSeekBar: VerticalSeekBar
    protected lateinit var cameraView: CameraRecordGLSurfaceView
    private lateinit var cameraFocus: CameraFocus
    private lateinit var lightLayout: LinearLayout

    protected var handler: Handler = Handler(Looper.getMainLooper())

    //past 记录上一次缩放
    private var past = 1.0f
    /**
     * Holds the value last returned by the camera's q call, which is the base for the next pinch
     * step.
     */
    protected var zoom = 0
    private var scaleDetector: ScaleGestureDetector? = null
    private var gestureDetector: GestureDetector? = null

    protected abstract fun getLayoutId(): Int
    protected abstract fun onCameraReady()

    /**
     * Collapses the focus marker to a zero-size layout and hides the light layout. Callers remove
     * it and then repost it 2000 ms later, so it fires 2 s after the last seek or focus action.
     */
    private val hideFocusRunnable = object : Runnable {
        override fun run() {
            cameraFocus.layout(0, 0, 0, 0)
            lightLayout.visibility = View.INVISIBLE
        }
    }

    abstract fun onTapFocus(event: MotionEvent, longClick: Boolean)
    abstract fun onPhotoCaptured(bitmap: Bitmap)

    protected abstract fun createLightLayout(): LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())

        // The lateinit views must be created here, before setupTouchListeners reads
        // verticalSeekBar and cameraView, or that access throws.
        cameraFocus = createCameraFocus()
        lightLayout = createLightLayout()
        verticalSeekBar = createVerticalSeekBar()
        cameraView = createCameraView()
        cameraView.e(1080, 1920)
        // onCameraReady runs from the view's create callback, not directly from onCreate.
        cameraView.setOnCreateCallback { onCameraReady() }

        scaleDetector = ScaleGestureDetector(this, scaleListener)
        gestureDetector = GestureDetector(this, gestureListener)
        setupTouchListeners()
    }


    protected abstract fun createCameraFocus(): CameraFocus
    protected abstract fun createCameraView(): CameraRecordGLSurfaceView

    private var scaleListener: ScaleGestureDetector.SimpleOnScaleGestureListener? =
        object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                applyZoom(detector.scaleFactor)
                return super.onScale(detector)
            }
        }

    private var gestureListener: GestureDetector.SimpleOnGestureListener? =
        object : GestureDetector.SimpleOnGestureListener() {
            override fun onDown(e: MotionEvent): Boolean {
                return true
            }

            override fun onDoubleTap(e: MotionEvent): Boolean {
                onTapFocus(e, true)
                return true
            }

            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                onTapFocus(e, false)
                return true
            }
        }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupTouchListeners() {

        verticalSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // 把 0-100 的进度换算为 0-1
                val asp = cameraView.cameraInstance()
                asp.m(progress.toFloat() / 100)

                // The hide timer restarts on each progress change, so the controls stay visible
                // while the user drags.
                handler.removeCallbacks(hideFocusRunnable)
                handler.postDelayed(hideFocusRunnable, 2000)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })

        cameraView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                // Three or more pointers fall through to the activity's own onTouchEvent.
                when (event.pointerCount) {
                    1 -> return gestureDetector!!.onTouchEvent(event)
                    2 -> return scaleDetector!!.onTouchEvent(event)
                    else -> return super@OpenGLBaseActivity.onTouchEvent(event)
                }
            }
        })
    }


    /**
     * 缩放
     *
     * @param scale 手势缩放的比例
     */
    private fun applyZoom(scale: Float) {
        // 两根手指往前移动的时候 scale > 1 越来越大; 两根手指往内移动 scale < 1 越来越小
        var delta = scale
        // The magnitude of the step is the scale factor itself, not scale minus 1. With zoom 5,
        // past 1.0 and scale 0.95, delta is -0.95 and zm = 4.05, which rounds to 4.
        if (past > scale) {
            delta = -scale
        }
        val zm = zoom + delta
        try {
            // past is updated only when q does not throw, so a failed call keeps the previous
            // comparison point.
            zoom = cameraView.cameraInstance().q(zm.roundToInt())
            past = scale
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    protected abstract fun createVerticalSeekBar(): VerticalSeekBar


    /**
     * 对焦
     */
    open fun focusAt(x: Float, y: Float) {
        try {
            lightLayout.visibility = View.VISIBLE
            val asp = cameraView.cameraInstance()
            // The value is multiplied by 100 and truncated, the reverse of the division in
            // onProgressChanged, so 0.357 shows as 35.
            val progress = (asp.d() * 100).toInt()
            verticalSeekBar.progress = progress
            val camera = cameraView.cameraInstance()
            val parameters = camera.params
            val focusMode = parameters.focusMode
            // Converts the tap to fractions of the view; x = 540 on a 1080-wide view gives 0.5.
            val rawX = x / cameraView.width
            val rawY = y / cameraView.height
            cameraView.c(
                rawX, rawY,
                AutoFocusCallback(focusMode)
            )
            cameraFocus.showAt(x, y)
            handler.removeCallbacks(hideFocusRunnable)
            handler.postDelayed(hideFocusRunnable, 2000)

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private class AutoFocusCallback(private val focusMode: String) : Camera.AutoFocusCallback {
        override fun onAutoFocus(success: Boolean, camera: Camera) {
            FocusUtil.applyFocusMode(camera, focusMode)
        }
    }

    open fun takePhoto() {
        // Taps that arrive while a capture is pending are ignored until the callback clears the
        // flag.
        if (capturing) return
        capturing = true


        // The current filter's value and intensity are read once here and passed as arguments to
        // the capture call.
        val bean = FilterRepository.getCurrentFilter()
        cameraView.h(object :
            CameraGLSurfaceView.c_2 {
            override fun a(bitmap: Bitmap?) {
                if (bitmap != null) {
                    // by is the bitmap height that matches the view's aspect at full bitmap width.
                    // A 1080x1920 bitmap in a 1080x2160 view gives by = 2160 > 1920, so the else
                    // branch runs: bx = 960, and it crops 60 px from each side.
                    val by = (bitmap.width * cameraView.height).toFloat() / cameraView.width
                    val subImage = if (by <= bitmap.height) Bitmap.createBitmap(
                        bitmap,
                        0, ((bitmap.height - by) / 2).toInt(),
                        bitmap.width, by.toInt()
                    ) else {
                        val bx = (bitmap.height * cameraView.width).toFloat() / cameraView.height
                        Bitmap.createBitmap(
                            bitmap,
                            ((bitmap.width - bx) / 2).toInt(), 0,
                            bx.toInt(), bitmap.height
                        )
                    }
                    // When by fits, rows are trimmed evenly from the top and bottom instead.
                    onPhotoCaptured(subImage)
                } else {
                    // A null bitmap shows a toast, and onPhotoCaptured is not called.
                    ToastUtil.show(this@OpenGLBaseActivity, "拍摄失败")
                }
                capturing = false
            }
        }, null, bean.value, bean.intensity, true)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Drops the detector and listener references held by this activity.
        gestureDetector = null
        scaleDetector = null
        scaleListener = null
        gestureListener = null
    }
}
