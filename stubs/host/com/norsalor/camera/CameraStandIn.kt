// Stand-in for the device's camera and GL, which Robolectric lacks (shadows named in
// src/test/resources/robolectric.properties). A host stand-in, compiled for the tests and the
// start command only.
package com.norsalor.camera

import android.Manifest
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Rect
import android.hardware.Sensor
import android.hardware.SensorManager
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.impl.CameraCaptureSessionImpl
import android.media.Image
import android.media.ImageReader
import android.os.Handler
import android.util.Range
import android.util.Rational
import android.util.Size
import android.view.Surface
import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.GPUImageRecordFilter
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.annotation.Resetter
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.StreamConfigurationMapBuilder
import org.robolectric.util.ReflectionHelpers
import java.io.ByteArrayOutputStream
import java.lang.ref.WeakReference
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap

/**
 * The host's camera and GL, which Robolectric lacks: a back and a front camera in Robolectric's
 * CameraManager, whose still captures deliver a JPEG of a plain generated picture to the app's
 * ImageReader, and GPUImage without EGL (GL ES 2 reported, images returned unfiltered). The
 * shadows are listed in robolectric.properties; [install] registers the cameras and an
 * accelerometer and grants the camera and storage permissions, as a user would. Used by the start
 * command and the tests.
 */
object CameraStandIn {
    /** The colour of every captured picture. */
    val PICTURE_COLOR = Color.rgb(40, 120, 200)

    fun install() {
        val app = RuntimeEnvironment.getApplication()
        val manager = app.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        shadowOf(manager).addCamera("0", characteristics(CameraCharacteristics.LENS_FACING_BACK, 90))
        shadowOf(manager).addCamera("1", characteristics(CameraCharacteristics.LENS_FACING_FRONT, 270))
        val sensors = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Without GL the recorder has no preview frames: it records the camera's picture.
        GPUImageRecordFilter.frameSource = { w, h -> picture(w, h).let { BitmapFactory.decodeByteArray(it, 0, it.size) } }
    }

    private fun characteristics(facing: Int, orientation: Int): CameraCharacteristics {
        val c = ShadowCameraCharacteristics.newCameraCharacteristics()
        val s = Shadow.extract<ShadowCameraCharacteristics>(c)
        // Sizes in sensor orientation (landscape), one of each ratio the app offers.
        val sizes = listOf(Size(960, 720), Size(1280, 720), Size(720, 720))
        val stills = listOf(Size(1280, 960), Size(1280, 720), Size(960, 960))
        val map = StreamConfigurationMapBuilder.newBuilder().apply {
            sizes.forEach { addOutputSize(ImageFormat.YUV_420_888, it) }
            // JPEG is listed under its internal format, BLOB (0x21).
            stills.forEach { addOutputSize(0x21, it) }
        }.build()
        s.set(CameraCharacteristics.LENS_FACING, facing)
        s.set(CameraCharacteristics.SENSOR_ORIENTATION, orientation)
        s.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map)
        s.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, Rect(0, 0, 1280, 960))
        s.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4f)
        s.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE, Range(-12, 12))
        s.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP, Rational(1, 6))
        s.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AF, 1)
        s.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, facing == CameraCharacteristics.LENS_FACING_BACK)
        return c
    }

    /** A JPEG of the plain picture at the reader's size. */
    fun picture(width: Int, height: Int): ByteArray {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(PICTURE_COLOR)
        return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }.toByteArray()
    }
}

/**
 * The camera session: a still request that targets an ImageReader's surface gets a picture in
 * that reader, announced as the camera service would.
 */
@Implements(CameraCaptureSessionImpl::class)
class CaptureSessionStandIn : ShadowCameraCaptureSessionImpl() {
    @Implementation
    override fun capture(request: CaptureRequest, callback: CameraCaptureSession.CaptureCallback?, handler: Handler?): Int {
        for (surface in request.targets) {
            val reader = ImageReaderStandIn.readers[surface] ?: continue
            val shadow = Shadow.extract<ImageReaderStandIn>(reader)
            shadow.pending.add(JpegImage(reader.width, reader.height, CameraStandIn.picture(reader.width, reader.height)))
            ReflectionHelpers.callStaticMethod<Any>(
                ImageReader::class.java, "postEventFromNative",
                ReflectionHelpers.ClassParameter.from(Any::class.java, WeakReference(reader))
            )
        }
        return 1
    }
}

/** The app's ImageReader without a native buffer queue: images are what the camera session put in. */
@Implements(ImageReader::class)
class ImageReaderStandIn {
    @RealObject
    lateinit var reader: ImageReader
    val pending = java.util.concurrent.ConcurrentLinkedQueue<Image>()

    @Implementation
    protected fun nativeInit(weakSelf: Any?, w: Int, h: Int, maxImgs: Int, usage: Long, format: Int, dataSpace: Int) {
    }

    @Implementation
    protected fun nativeGetSurface(): Surface = Surface().also { readers[it] = reader }

    @Implementation
    protected fun nativeClose() {
        readers.values.remove(reader)
    }

    @Implementation
    protected fun nativeReleaseImage(image: Image) {
    }

    @Implementation
    protected fun acquireNextImage(): Image? = pending.poll()

    @Implementation
    protected fun acquireLatestImage(): Image? = pending.poll()

    companion object {
        val readers = ConcurrentHashMap<Surface, ImageReader>()

        @JvmStatic
        @Implementation
        protected fun nativeClassInit() {
        }

        @JvmStatic
        @Resetter
        fun reset() {
            readers.clear()
        }
    }
}

/** A JPEG image of one plane, as a camera's still reader hands it out. */
class JpegImage(private val w: Int, private val h: Int, private val bytes: ByteArray) : Image() {
    override fun getFormat() = ImageFormat.JPEG
    override fun getWidth() = w
    override fun getHeight() = h
    override fun getTimestamp() = 0L
    override fun getTransform() = 0
    override fun getScalingMode() = 0
    override fun getPlanes(): Array<Plane> = arrayOf(object : Plane() {
        override fun getRowStride() = 0
        override fun getPixelStride() = 0
        override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(bytes)
    })

    override fun close() {}
}

/**
 * GPUImage without EGL: the device reports GL ES 2, and an offscreen render returns the image
 * unfiltered; the filter it was to render with is kept in [lastFilter].
 */
@Implements(GPUImage::class)
class GPUImageStandIn {
    @RealObject
    private lateinit var real: GPUImage

    companion object {
        @JvmStatic
        var lastFilter: Any? = null
    }

    @Implementation
    protected fun supportsOpenGLES2(context: Context) = true

    @Implementation
    protected fun getBitmapWithFilterApplied(bitmap: Bitmap, recycle: Boolean): Bitmap {
        lastFilter = ReflectionHelpers.getField(real, "filter")
        val result = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        if (recycle) bitmap.recycle()
        return result
    }
}
