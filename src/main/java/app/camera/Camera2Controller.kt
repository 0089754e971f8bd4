/*
 * Runs a Camera2 preview into a SurfaceTexture and takes JPEG stills through an ImageReader.
 * Opening runs in this order: openCamera2 opens the camera, CameraStateCallback.onOpened calls
 * createPreviewSession, and SessionStateCallback.onConfigured builds requestBuilder and starts the
 * repeating preview. The exposure, zoom and focus setters change that shared builder and submit it
 * again through updatePreview. The state field blocks a second open or close while one is under
 * way, and stateListener hears each change. closeCamera releases the camera objects, and
 * stopBackgroundThread then sets the state to closed; Camera2 callbacks arrive on
 * backgroundHandler.
 */
package app.camera

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.hardware.camera2.params.MeteringRectangle
import android.media.ImageReader
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import android.util.Range
import android.util.Size
import android.view.Surface
import androidx.annotation.RequiresApi
import androidx.core.math.MathUtils
import kotlin.math.roundToInt

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
class Camera2Controller(private val activity: Activity) : CameraPreviewBase() {
    /**
     * Receives the int state codes from the companion object; the width and height are passed only
     * when the preview starts and hold the chosen preview size.
     */
    interface CameraStateListener {
        fun onCameraStateChanged(state: Int, w: Int = 0, h: Int = 0)
    }

    /**
     * Called from handle on the background handler thread, and only when the reported AF state
     * differs from the last one seen.
     */
    var onFocusChanged: (afState: Int) -> Unit = { Log.i("CameraFragment", "onFocusChangedListener::$it") }


    override val isFrontFacing
        get() = lensFacing == CameraCharacteristics.LENS_FACING_FRONT

    /**
     * True when the device accepts at least one AF metering region; characteristics must already
     * be set, since reading a lateinit property before assignment throws.
     */
    val isAfRegionSupported: Boolean
        get() = ((characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF)) ?: 0) >= 1

    //<editor-fold desc="requestVar">
    private var viewWidth = 0
    private var viewHeight = 0
    /**
     * The builder for the repeating preview request. It is created in onConfigured and set back to
     * null by closeCamera, and the setters change it before calling updatePreview.
     */
    private var requestBuilder: CaptureRequest.Builder? = null
    /**
     * Assigned in openCamera2, or on demand by getCameraOrientation when that runs first.
     */
    private lateinit var characteristics: CameraCharacteristics
    private var lensFacing: Int = CameraCharacteristics.LENS_FACING_BACK

    /**
     *
     * 预览窗口的显示比例，宽/高
     */
    var aspectRatio = 9f / 16f
    /**
     * An empty string means no camera with the current lensFacing was found.
     */
    private var cameraId = ""
    private var flashMode = CaptureRequest.FLASH_MODE_OFF
    /**
     * A value from 0 to 100 mapped onto the device's AE compensation range; 50 is the middle of
     * the range, and closeCamera resets it to 50.
     */
    private var exposurePercent: Int = 50
    private var zoomPercent: Int = 0
    //</editor-fold>


    //<editor-fold desc="worker">
    @Volatile
    private var state: Int = STATE_CLOSED

    // -1 until the first AF state is reported
    private var lastAfState = -1

    private var cameraDevice: CameraDevice? = null
    private var captureSession: CameraCaptureSession? = null
    private var surfaceTexture: SurfaceTexture? = null
    private var previewSurface: Surface? = null
    var stateListener: CameraStateListener? = null

    /**
     * Being lazy, the system service is looked up only on first use.
     */
    private val cameraManagerLazy = lazy { activity.getSystemService(Context.CAMERA_SERVICE) as CameraManager }
    private val cameraManager: CameraManager by cameraManagerLazy
    /**
     * Camera and session callbacks and image listeners run on this thread; openCamera2 starts it
     * and stopBackgroundThread ends it.
     */
    private var backgroundThread: HandlerThread? = null
    private var backgroundHandler: Handler? = null

    //</editor-fold>

    //<editor-fold desc="Image">
    private var imageReader: ImageReader? = null
    /**
     * The JPEG output for stills. It is one of the two session outputs, so it must exist before
     * the session is created.
     */
    private var captureImageReader: ImageReader? = null

    //</editor-fold>

    //<editor-fold desc="FocusWorker">
    @Volatile
    private var focusTransformer: CameraFocusTransformer? = null

    /**
     * 此处是预览尺寸
     */
    @Volatile
    private var previewSize = Size(0, 0)
    //</editor-fold>


    //<editor-fold desc="event">
    fun setSurfaceTexture(surfaceTexture: SurfaceTexture) {
        this.surfaceTexture = surfaceTexture
    }

    fun getState(): Int = state

    fun getExposurePercent(): Int = exposurePercent

    fun getZoomPercent(): Int = zoomPercent

    @SuppressLint("MissingPermission")
    fun openCamera2() {
        // Opening goes ahead only with a texture to draw into, no device or thread still alive,
        // and no open already running or finished.
        if (surfaceTexture == null || cameraDevice != null || backgroundHandler != null || state == STATE_OPENING || state == STATE_PREVIEW) return

        state = STATE_OPENING
        stateListener?.onCameraStateChanged(state)

        // When no camera matches the facing, the state goes straight back to closed and the thread
        // is never started.
        cameraId = getCameraIdForFacing(lensFacing) ?: ""
        if (cameraId == "") {
            state = STATE_CLOSED
            stateListener?.onCameraStateChanged(state)
            return
        }
        characteristics = cameraManager.getCameraCharacteristics(cameraId)
        startBackgroundThread()

        try {
            // The result arrives on backgroundHandler through CameraStateCallback; a synchronous
            // failure tears everything down.
            cameraManager.openCamera(cameraId, CameraStateCallback(), backgroundHandler)
        } catch (e: Exception) {
            Log.e("CameraFragment", "Opening camera (ID: $cameraId) failed.")
            closeCamera()
        }
    }

    /**
     * Combines sensor orientation with display rotation. For example, a back sensor at 90 with
     * rotation 1 gives (360+90+90)%360=180, and a front sensor at 270 with rotation 1 gives
     * (360+270-90)%360=180.
     */
    override fun getCameraOrientation(): Int {
        val rotation = activity.windowManager.defaultDisplay.rotation
        val flipSecondCameraOrientation = when (rotation) {
            0 -> 0
            1 -> 90
            2 -> 180
            3 -> 270
            else -> 0
        }

        if (cameraId == "") {
            cameraId = getCameraIdForFacing(lensFacing) ?: ""
        }
        if (cameraId == "") return 0

        // This can run before openCamera2, for example from chooseOptimalPreviewSize, so
        // characteristics may still be unset here.
        if (!::characteristics.isInitialized) {
            characteristics = cameraManager.getCameraCharacteristics(cameraId)
        }
        val cameraOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION)!!
        return if (characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT) {
            (360 + cameraOrientation - flipSecondCameraOrientation) % 360
        } else {
            (360 + cameraOrientation + flipSecondCameraOrientation) % 360
        }
    }

    /**
     * Maps the percent linearly onto the compensation range. With a range of -12..12, 50 gives 0,
     * 75 gives 6, and 30 gives -4.8, which toInt truncates to -4.
     */
    fun setExposurePercent(exposure: Int) {
        exposurePercent = exposure
        characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE)?.let {
            val max = it.upper
            val min = it.lower
            val cur = exposurePercent / 100f * (max - min) + min
            Log.i("camera2DemoActivity",
                "setExposureCompensation:: ${cur} ${exposurePercent} $max ${min}")
            requestBuilder?.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, cur.toInt())
            updatePreview()
        }
    }

    /**
     * Zoom factor cur runs from 1 to the maximum digital zoom. With a 4000x3000 array, a maximum
     * of 4 and 50 percent, cur is 2.5, the deltas are 800 and 600, and the crop is
     * Rect(1200,900,2800,2100) around the array centre.
     */
    fun setZoomPercent(zoom: Int) {
        zoomPercent = zoom
        characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE)?.let { rect ->
            val modePercent =
                characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM)!!
            val cur = 1 + (modePercent - 1) * zoomPercent / 100f
            val centerX = rect.centerX()
            val centerY = rect.centerY()
            val deltaX = ((0.5f * rect.width() / cur)).toInt()
            val deltaY = ((0.5f * rect.height() / cur)).toInt()
            val resultRect =
                Rect(centerX - deltaX, centerY - deltaY, centerX + deltaX, centerY + deltaY)
            requestBuilder?.set(CaptureRequest.SCALER_CROP_REGION, resultRect)
            updatePreview()
        }
    }

    /**
     * Only stores the mode; copyPreviewSettings applies it to still captures, while the preview
     * request keeps flash off.
     */
    fun setFlashMode(mode: Int): Boolean {
        flashMode = mode
        return true
    }


    /**
     * Opening still depends on the guards in openCamera2, so nothing happens until a
     * SurfaceTexture has been set.
     */
    override fun setViewSize(width: Int, height: Int) {
        viewWidth = width
        viewHeight = height
        openCamera2()
    }

    /**
     * Needs a running preview and the focus transformer built in onConfigured. The metering
     * square's side is a fifth of the preview width.
     */
    fun focusAtPoint(x: Int, y: Int, useTransform: Boolean) {
        if (state != STATE_PREVIEW || focusTransformer == null) return

        val meteringRectangle =
            createMeteringRectangle(x, y,
                previewSize.width / 5, MeteringRectangle.METERING_WEIGHT_MAX)

        requestBuilder!!.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO)
        requestBuilder!!.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO)
        if (isAfRegionSupported) {
            requestBuilder!!.set(CaptureRequest.CONTROL_AF_REGIONS,
                arrayOf(meteringRectangle))
        }

        // The repeating request carries IDLE, so only the single capture below sends START.
        requestBuilder!!.set(CaptureRequest.CONTROL_AF_TRIGGER,
            CameraMetadata.CONTROL_AF_TRIGGER_IDLE)
        updatePreview()

        requestBuilder!!.set(CaptureRequest.CONTROL_AF_TRIGGER,
            CameraMetadata.CONTROL_AF_TRIGGER_START)
        try {
            captureSession!!.capture(requestBuilder!!.build(), null, backgroundHandler)
        } catch (e: Exception) {
        }
        // Setting the trigger back to IDLE means later repeating submissions from updatePreview do
        // not start the AF scan again.
        requestBuilder!!.set(CaptureRequest.CONTROL_AF_TRIGGER,
            CameraMetadata.CONTROL_AF_TRIGGER_IDLE)
    }

    override fun stop() {
        closeCamera()
    }

    /**
     * A full close and reopen, so that createPreviewSession chooses the preview and still sizes
     * again for the new view size.
     */
    fun resizeView(w: Int = viewWidth, h: Int = viewHeight) {
        viewWidth = w
        viewHeight = h
        closeCamera()
        openCamera2()
    }

    /**
     * Does nothing while already closing or closed. Otherwise it reports closing, drops every
     * camera object, and stopBackgroundThread reports closed at the end.
     */
    fun closeCamera() {
        if (state == STATE_CLOSING || state == STATE_CLOSED) return

        state = STATE_CLOSING
        stateListener?.onCameraStateChanged(state)

        // Resetting these here means a reopened session starts with no zoom and mid-range
        // exposure.
        zoomPercent = 0
        exposurePercent = 50

        imageReader?.close()
        cameraDevice?.close()
        captureSession?.close()
        captureImageReader?.close()
        captureImageReader = null
        imageReader = null
        cameraDevice = null
        captureSession = null
        requestBuilder = null

        stopBackgroundThread()
    }

    /**
     * Puts the preview back into continuous-picture AF after a tap focus from focusAtPoint.
     */
    fun cancelAutoFocus() {
        if (!::characteristics.isInitialized || cameraDevice === null) return
        if (state != STATE_PREVIEW) return

        requestBuilder!!.set(CaptureRequest.CONTROL_AF_TRIGGER,
            CameraMetadata.CONTROL_AF_TRIGGER_IDLE)
        requestBuilder!!.set(CaptureRequest.CONTROL_AF_MODE,
            CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
        updatePreview()
    }


    /**
     * These are the values stateListener receives; preview is 0 and closed is 1.
     */
    companion object CameraCompanion {
        /**
         * Camera state: Showing camera preview.
         */
        private const val STATE_PREVIEW = 0

        /**
         * Camera state: Opening the main camera.
         */
        private const val STATE_OPENING = 2

        /**
         * Camera state: Closing the main camera.
         */
        private const val STATE_CLOSING = 3

        /**
         * Camera state: Camera closed.
         */
        private const val STATE_CLOSED = 1
    }

    //</editor-fold>


    /**
     * 此处是预览
     */
    private val captureCallback = object : CameraCaptureSession.CaptureCallback() {
        // A partial result may carry no AF state; falling back to lastAfState keeps that case from
        // counting as a change.
        fun handle(result: CaptureResult) {
            val af = result.get(CaptureResult.CONTROL_AF_STATE) ?: lastAfState
            if (af != lastAfState) {
                lastAfState = af
                onFocusChanged(af)
            }
        }

        override fun onCaptureProgressed(session: CameraCaptureSession, request: CaptureRequest, partialResult: CaptureResult) {
            super.onCaptureProgressed(session, request, partialResult)
            handle(partialResult)
        }

        override fun onCaptureCompleted(
            session: CameraCaptureSession, request: CaptureRequest, result: TotalCaptureResult) {
            super.onCaptureCompleted(session, request, result)
            handle(result)
        }
    }


    inner class CameraStateCallback : CameraDevice.StateCallback() {
        override fun onOpened(camera: CameraDevice) {
            cameraDevice = camera
            createPreviewSession()
        }

        /**
         * The camera passed in is closed directly, because closeCamera may return early if the
         * state is already closing or closed.
         */
        override fun onDisconnected(camera: CameraDevice) {
            camera.close()
            closeCamera()
        }

        override fun onError(camera: CameraDevice, error: Int) {
            camera.close()
            closeCamera()
        }
    }

    /**
     * Sets the AE target fps range from chooseFpsRange, but only when the manufacturer or board
     * string matches the one checked below; otherwise it only logs the hardware level.
     */
    private fun applyOppoFpsWorkaround(cameraBuilder: CaptureRequest.Builder) {
        val hwlevel = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL)
        Log.i("camera2DemoActivity", hwlevel.toString())
        if (Build.MANUFACTURER == "OPPO" || Build.BOARD == "OPPO") {
            val fpsChoosed = chooseFpsRange()
            fpsChoosed?.let { cameraBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, it) }
        }
    }

    /**
     * Same percent-to-range mapping as setExposurePercent, applied to each newly built preview
     * builder.
     */
    private fun applyExposureCompensation() {
        characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE)?.let {
            val max = it.upper
            val min = it.lower
            val cur = exposurePercent / 100f * (max - min) + min

            requestBuilder!!.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, cur.toInt())
        }
    }


    inner class SessionStateCallback : CameraCaptureSession.StateCallback() {
        override fun onConfigured(session: CameraCaptureSession) {
            // The device may have been closed while the session was being configured; in that case
            // the session is left alone.
            if (cameraDevice === null) return
            captureSession = session
            try {
                requestBuilder = cameraDevice!!.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
            } catch (e: Exception) {
                closeCamera()
                return
            }

            // Only the preview surface is targeted; the JPEG reader surface is added per request
            // in takePicture.
            requestBuilder!!.addTarget(previewSurface!!)
            applyExposureCompensation()
            if (characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true) {
                requestBuilder!!.set(CaptureRequest.FLASH_MODE,
                    CaptureRequest.FLASH_MODE_OFF)
            }

            // High-quality noise reduction is set only when the device lists that mode.
            characteristics.get(CameraCharacteristics.NOISE_REDUCTION_AVAILABLE_NOISE_REDUCTION_MODES)?.let {
                if (it.contains(CaptureRequest.NOISE_REDUCTION_MODE_HIGH_QUALITY)) {
                    requestBuilder!!.set(CaptureRequest.NOISE_REDUCTION_MODE,
                        CaptureRequest.NOISE_REDUCTION_MODE_HIGH_QUALITY)
                }
            }
            applyOppoFpsWorkaround(requestBuilder!!)

            requestBuilder!!.set(CaptureRequest.CONTROL_AF_TRIGGER,
                CameraMetadata.CONTROL_AF_TRIGGER_IDLE)

            requestBuilder!!.set(CaptureRequest.CONTROL_MODE,
                CameraMetadata.CONTROL_MODE_AUTO)
            try {
                session.setRepeatingRequest(requestBuilder!!.build(),
                    captureCallback, backgroundHandler)

                // Finally, we start displaying the camera preview.
                state = STATE_PREVIEW
                // Width and height go to the listener only here, so that the view can be laid out
                // to the chosen preview size.
                stateListener?.onCameraStateChanged(state, previewSize.width, previewSize.height)
                // Built after the state change, so until this line runs focusAtPoint still returns
                // early because the transformer is null.
                focusTransformer = CameraFocusTransformer(characteristics,
                    RectF(0f, 0f, previewSize.width.toFloat(), previewSize.height.toFloat()))
            } catch (e: Exception) {
                closeCamera()
            }
        }

        override fun onConfigureFailed(session: CameraCaptureSession) {
            closeCamera()
        }
    }

    /**
     * The callback gets null when no session exists or no image can be read. The preview's
     * repeating request is stopped before the still capture.
     */
    fun takePicture(onBitmapToken: (bitmap: Bitmap?, cameraOrientation: Int, isFrontCamera: Boolean) -> Unit) {
        if (cameraDevice == null || captureSession == null) {
            onBitmapToken(null, 0, false)
            return
        }

        captureSession?.stopRepeating()
        // This is the CaptureRequest.Builder that we use to take a picture.
        val captureBuilder =
            cameraDevice!!.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE)

        // Runs on the background handler thread, so the callback passed in also runs there.
        val listener = ImageReader.OnImageAvailableListener {
            val image = it.acquireNextImage()
            if (image == null) {
                onBitmapToken(null, 0, false)
                return@OnImageAvailableListener
            }

            // A JPEG image has one plane holding the compressed bytes.
            val buffer = image.planes[0].buffer
            val bytes = ByteArray(buffer.remaining())
            buffer.get(bytes)
            // The bytes are copied out before the image closes, since closing releases the plane
            // buffer.
            image.close()
            // decodeByteArray returns null for bytes it cannot decode, and that null goes to the
            // callback unchanged.
            val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            val orientation = getCameraOrientation()
            onBitmapToken(bitmap, orientation, isFrontFacing)
        }
        // Each call replaces the listener, so only the latest callback gets the next image.
        captureImageReader?.setOnImageAvailableListener(
            listener,
            backgroundHandler)

        captureBuilder.addTarget(captureImageReader!!.surface)

        // Carries exposure, AF mode, crop (zoom), exposure time, fps range and flash over, so the
        // still matches what the preview shows.
        copyPreviewSettings(captureBuilder)

        captureSession?.capture(captureBuilder.build(), null, backgroundHandler)
    }

    /**
     * Copies the current preview request settings onto the still capture request.
     */
    fun copyPreviewSettings(captureBuilder: CaptureRequest.Builder) {
        // requestBuilder must be non-null here, which holds only after onConfigured has run and
        // before closeCamera.
        captureBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION,
            requestBuilder!!.get(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION))

        captureBuilder.set(CaptureRequest.CONTROL_AF_MODE,
            requestBuilder!!.get(CaptureRequest.CONTROL_AF_MODE))

        captureBuilder.set(CaptureRequest.SCALER_CROP_REGION,
            requestBuilder!!.get(CaptureRequest.SCALER_CROP_REGION))

        captureBuilder.set(CaptureRequest.SENSOR_EXPOSURE_TIME,
            requestBuilder!!.get(CaptureRequest.SENSOR_EXPOSURE_TIME))

        Log.d("camera2DemoActivity", "CONTROL_AE_TARGET_FPS_RANGE: ${requestBuilder!!.get(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE)}")
        captureBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE,
            requestBuilder!!.get(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE))

        // Flash mode is written only when the device reports a flash unit.
        characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE)?.let {
            if (it) {
                captureBuilder.set(CaptureRequest.FLASH_MODE,
                    flashMode)
            }
        }
    }

    /* foucs and meteringRectPart */
    fun createMeteringRectangle(x: Int, y: Int, width: Int, weight: Int): MeteringRectangle {
        // Builds a square of side width around (x, y) in preview pixels, clamped inside the
        // preview. With width 216 and a 1080x1920 preview, a tap at (50,100) clamps to the square
        // (0,0)-(216,216).
        val centerX = x

        // Fix areaSize larger than sensort size.
        val areaSizeAdjust = width / 2
        val left = MathUtils.clamp(centerX - areaSizeAdjust, 0, previewSize.width - width)

        val centerY = y

        val top = MathUtils.clamp(centerY - areaSizeAdjust, 0, previewSize.height - width)

        val f = RectF(left.toFloat(), top.toFloat(), (left + width).toFloat(),
            (top + width).toFloat())

        // Converts from preview coordinates through the transformer built from characteristics and
        // the preview rectangle in onConfigured.
        val transDlg = focusTransformer!!.toCameraSpace(f)

        val rect = toRect(transDlg)


        return MeteringRectangle(rect, weight)
    }

    /**
     * MeteringRectangle needs integer coordinates, so each edge is rounded to the nearest int.
     */
    private fun toRect(rectF: RectF): Rect {
        return Rect(rectF.left.roundToInt(), rectF.top.roundToInt(),
            rectF.right.roundToInt(), rectF.bottom.roundToInt())
    }


    /**
     * Submits the current builder again as the repeating request, replacing the old one. Any
     * exception, including the NullPointerException when no session or builder exists yet, is
     * caught and only printed.
     */
    fun updatePreview() {
        try {
            captureSession!!.setRepeatingRequest(requestBuilder!!.build(), captureCallback,
                backgroundHandler)
        } catch (e: Exception) {
            e.printStackTrace()
            e.toString()
        }
    }


    /**
     * Picks the largest YUV size within the view bounds whose ratio equals the target exactly. It
     * tries aspectRatio, then 3:4, then 9:16, and falls back to 1280x720.
     */
    fun chooseOptimalPreviewSize(): Size {
        if (viewWidth == 0 || viewHeight == 0) return Size(0, 0)


        if (cameraId == "") return Size(0, 0)
        val manager = cameraManager
        // Characteristics are read again for cameraId rather than taken from the field.
        val characteristics = manager.getCameraCharacteristics(cameraId)
        val map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
        // Throws if the device reports no stream configuration map.
        val choices: Array<Size> =
            map?.getOutputSizes(ImageFormat.YUV_420_888)!!
        for (index in choices.indices) {
            Log.i("camera2DemoActivity", "supportSize:: ${choices[index]}")
        }
        // A 90 or 270 orientation means the sensor's sizes are landscape relative to the view, so
        // the comparisons below swap width and height.
        val cameraOrientation = getCameraOrientation()
        //把相机支持的方向与获取的方向统一

        //横竖屏的规格是反过来的
        //如果宽度小于720，最大高度按比例换算，否则用1280
        val maxWidth = if (viewWidth < 720) (viewWidth / aspectRatio).toInt() else 720 * 16 /
            9

        /*
        * 使用旋转前的ratio查找合适的预览尺寸，不需要从水平考虑比例
        * */
        val sizesFilter = { ratio: Float ->
            choices.filter { size ->
                if (cameraOrientation == 90 || cameraOrientation == 270) {
                    // With viewWidth 1080 and aspectRatio 0.5625, maxWidth is 720*16/9=1280, so
                    // 1280x720 passes: its height 720 is at most 1080, and 720/1280 is exactly
                    // 0.5625.
                    size.width <= maxWidth && size.height <= viewWidth
                            && size.height.toFloat() / size.width.toFloat() == ratio.toFloat()
                } else {
                    size.width <= viewWidth && size.height <= maxWidth
                            && size.width.toFloat() / size.height.toFloat() == ratio.toFloat()
                }
            }.maxByOrNull {
                it.width * it.height
            }
        }

        // Float ratios are compared exactly, so sizes that only come close to a ratio are skipped
        // and the next ratio is tried.
        val selectedSize = sizesFilter(aspectRatio) ?: sizesFilter(3f / 4f) ?: sizesFilter(9f / 16f)

        return selectedSize ?: Size(1280, 720)
    }


    /**
     * Returns the largest-area JPEG size matching aspectRatio, else 3:4, else 9:16, else 1280x720.
     * For example, from 4000x3000, 1920x1080 and 1280x720 with ratio 0.5625 it returns 1920x1080.
     */
    fun chooseStillCaptureSize(): Size {
        if (cameraId == "") return Size(0, 0)
        val manager = cameraManager
        val characteristics = manager.getCameraCharacteristics(cameraId)
        val map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
        val choices: Array<Size> =
            map?.getOutputSizes(ImageFormat.JPEG)!!
        for (index in choices.indices) {
            Log.i("camera2DemoActivity", "supportOutSize:: ${choices[index]}")
        }

        var radioSize = sizesWithRatio(choices, aspectRatio).sortedBy { it.width * it.height }
        if (radioSize.isEmpty()) {
            radioSize = sizesWithRatio(choices, 3f / 4f).sortedBy { it.width * it.height }
        }
        if (radioSize.isEmpty()) {
            radioSize = sizesWithRatio(choices, 9f / 16f).sortedBy { it.width * it.height }
        }
        for (index in radioSize.indices) {
            Log.i("camera2DemoActivity", "radioSize:: ${radioSize[index]}")
        }

        // Sorted by ascending area, so the last entry is the largest.
        return if (radioSize.isEmpty()) Size(1280, 720) else radioSize[radioSize.size - 1]
    }


    /**
     * Short side over long side, so the ratio does not depend on orientation; 4000x3000 gives
     * 0.75. Sizes with either side at 5000 or more are left out.
     */
    private fun sizesWithRatio(sizes: Array<Size>, ratio: Float): List<Size> {
        return sizes.filter { size ->
            val currRatio =
                if (size.width > size.height) size.height.toFloat() / size.width else size.width.toFloat() / size.height
            currRatio == ratio && size.width < 5000 && size.height < 5000
        }
    }


    /**
     * Picks the highest fixed fps range other than 30 fps, else the first available range.
     */
    fun chooseFpsRange(): Range<Int>? {
        // With ranges [15,30], [30,30], [24,24] and [60,60] it picks [60,60]. With only [15,30]
        // and [30,30], no fixed non-30 range exists and the first entry, [15,30], is returned.
        val ranges = characteristics
            .get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES) ?: return null

        var range: Range<Int>? = null
        for (current in ranges) {
            Log.i("camera2DemoActivity", "supportRange：${current!!.lower} ${current.upper}")
            if (current.upper == current.lower) {
                if (current.upper != 30) {
                    if (range == null || range.upper < current.upper) {
                        range = current
                    }
                }
            }
        }
        if (range == null) {
            range = ranges[0]
        }
        Log.i("camera2DemoActivity", "getAERange:: ${range?.lower} ${range?.upper}")
        return range
    }

    /**
     * A new thread is made only when the thread or its handler is missing, so repeated calls share
     * one thread.
     */
    fun startBackgroundThread() {
        if (backgroundThread == null || backgroundHandler == null) {
            backgroundThread = HandlerThread("CameraBackground").also { it.start() }
            backgroundHandler = Handler(backgroundThread!!.looper)
        }
    }

    /**
     * Runs on the background thread from onOpened. The preview size must be chosen before the
     * session exists, because the buffer size and the output surfaces are fixed when the session
     * is created.
     */
    fun createPreviewSession() {
        //<editor-fold desc="_PreviewSession_I">


        previewSize = chooseOptimalPreviewSize()
        Log.i("camera2DemoActivity", previewSize.toString())
        // The camera writes frames at this size into the texture.
        surfaceTexture!!.setDefaultBufferSize(previewSize.width,
            previewSize.height)

        val outSize = chooseStillCaptureSize()
        Log.i("camera2DemoActivity", "outSize:" + outSize.toString())
        // With maxImages 1, the reader holds one still at a time; takePicture closes each image
        // after copying its bytes.
        captureImageReader = ImageReader.newInstance(outSize.width,
            outSize.height,
            ImageFormat.JPEG,
            1)
        // The Surface is made only once and is reused by later sessions, including after a reopen.
        if (previewSurface == null) {
            previewSurface = Surface(surfaceTexture)
        }

        //</editor-fold>

        //<editor-fold desc="_PreviewSession_II">

        try {
            // A request can only target surfaces given to the session here, so both the preview
            // and the JPEG surface are listed.
            cameraDevice?.createCaptureSession(listOf(
                previewSurface!!, captureImageReader!!.surface),
                SessionStateCallback(),
                backgroundHandler
            )
        } catch (e: java.lang.Exception) {
            closeCamera()
        }

        //</editor-fold>
    }

    /**
     * quitSafely lets queued messages finish first. join is skipped when called on the background
     * thread itself, for example from a camera callback, since a thread joining itself would block
     * forever.
     */
    fun stopBackgroundThread() {
        backgroundThread?.quitSafely()
        try {
            if (Thread.currentThread() !== backgroundThread) backgroundThread?.join()
            backgroundThread = null
            backgroundHandler = null
        } catch (e: InterruptedException) {
            e.printStackTrace()
        } finally {
            // The finally block ensures that listeners see the closed state even if join is
            // interrupted.
            state = STATE_CLOSED
            stateListener?.onCameraStateChanged(state)
        }
    }

    /**
     * Returns the first camera id whose lens facing matches, or null when none does.
     */
    fun getCameraIdForFacing(lensFacing: Int) =
        cameraManager.cameraIdList.firstOrNull { id ->
            cameraManager.getCameraCharacteristics(id).
                get(CameraCharacteristics.LENS_FACING) == lensFacing
        }

    /**
     * Ignored while opening or closing. Only front and back are toggled; any other facing returns
     * with nothing changed.
     */
    override fun switchCamera() {
        if (state == STATE_OPENING || state == STATE_CLOSING) return

        lensFacing = when (lensFacing) {
            CameraCharacteristics.LENS_FACING_FRONT -> CameraCharacteristics.LENS_FACING_BACK
            CameraCharacteristics.LENS_FACING_BACK -> CameraCharacteristics.LENS_FACING_FRONT
            else -> return
        }

        // isFrontFacing follows lensFacing at once, while the camera switch happens through this
        // close and reopen.
        closeCamera()
        openCamera2()
    }
}
