/*
 * Shows the camera preview on a GLSurfaceView, drawn by a GPUImage PreviewRenderer through an
 * ImageFilter. Each constructor builds the filter and renderer, and the renderer draws only on
 * request. setupCameraPreview then creates an external OES texture, wraps it in a SurfaceTexture
 * and hands it to both the Camera2Controller and the renderer. Each camera frame written to that
 * SurfaceTexture fires onFrameAvailable, which requests one draw. When the surface size changes,
 * the rotation is set from the camera orientation and the camera gets the view size and a state
 * listener; releaseCamera closes the camera and drops that listener.
 */
package com.norsalor.camera.render

import android.app.Activity
import android.content.Context
import android.graphics.SurfaceTexture
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.util.AttributeSet
import android.view.SurfaceHolder
import jp.co.cyberagent.android.gpuimage.CameraSurface
import jp.co.cyberagent.android.gpuimage.PreviewRenderer
import app.camera.Camera2Controller
import app.settings.CameraSettings
import jp.co.cyberagent.android.gpuimage.filter.ImageFilter
import jp.co.cyberagent.android.gpuimage.filter.setDirty
import jp.co.cyberagent.android.gpuimage.util.Rotation
import kotlin.math.roundToInt

class GPUImagePreview : GLSurfaceView, CameraSurface,
    SurfaceTexture.OnFrameAvailableListener {
    //外部纹理id
    var mTextureId = 0
    var mSurfaceTexture: SurfaceTexture? = null
    lateinit var myRender: PreviewRenderer
    var camera2Loader: Camera2Controller? = null
    // Called on each autofocus state change of the camera.
    var autoFocusCallback: () -> Unit = {}
    /**
     * Width-to-height ratio read by onMeasure; 0 keeps the spec size as measured.
     */
    private var aspectRatio = 0f

    /**
     * Needs a current GL context on the calling thread, as all GLES20 calls do; returns the new
     * texture name for an external camera image.
     */
    fun createTexture(): Int {
        //生成一个外部纹理id
        val textures = IntArray(1)
        GLES20.glGenTextures(1, textures, 0)
        //绑定到外部纹理目标
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0])
        //拉伸方式设置：GL_LINEAR线性插值
        GLES20.glTexParameterf(
            GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
            GLES20.GL_TEXTURE_MIN_FILTER,
            GLES20.GL_LINEAR.toFloat()
        )
        GLES20.glTexParameterf(
            GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
            GLES20.GL_TEXTURE_MAG_FILTER,
            GLES20.GL_LINEAR.toFloat()
        )
        // CLAMP模式 设置S轴（横向）的拉伸方式
        GLES20.glTexParameteri(
            GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
            GLES20.GL_TEXTURE_WRAP_S,
            GLES20.GL_CLAMP_TO_EDGE
        )
        // 设置T轴（纵向）的拉伸方式
        GLES20.glTexParameteri(
            GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
            GLES20.GL_TEXTURE_WRAP_T,
            GLES20.GL_CLAMP_TO_EDGE
        )
        // Unbinding leaves no texture bound, so later GL calls on this target cannot change this
        // one by mistake.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0)
        return textures[0]
    }

    /**
     * Any value other than 90, 180 or 270, such as 0 or -90, gives NORMAL.
     */
    fun rotationFromCameraOrientation(orientation: Int): Rotation {
        return when (orientation) {
            90 -> Rotation.ROTATION_90
            180 -> Rotation.ROTATION_180
            270 -> Rotation.ROTATION_270
            else -> Rotation.NORMAL
        }
    }

    fun initRenderer(context: Context) {
        myRender = PreviewRenderer(filter, this)
        myRender.setPreviewEnabled(true)
        // GLSurfaceView needs the client version set before setRenderer, and the render mode set
        // after it; with WHEN_DIRTY, only requestRender (from onFrameAvailable and setFilter)
        // causes a draw.
        setEGLContextClientVersion(2)
        setRenderer(myRender)
        renderMode = RENDERMODE_WHEN_DIRTY
    }

    /**
     * The hosting context must be an Activity that also implements CameraStateListener, or
     * the casts here and in startCamera throw.
     */
    override fun setupCameraPreview() {
        // Order matters: the texture backs the SurfaceTexture, which must exist before the
        // controller and renderer get it and before the frame listener is attached.
        mTextureId = createTexture()
        mSurfaceTexture = SurfaceTexture(mTextureId)
        camera2Loader = Camera2Controller(context as Activity)
        // The flash picked earlier in this launch (shown by the settings panel) holds for the new camera too.
        camera2Loader?.setFlashMode(CameraSettings.flashMode)
        camera2Loader?.onFocusChanged = { autoFocusCallback() }
        // The !! cannot fail, because mSurfaceTexture was assigned just above.
        camera2Loader?.setSurfaceTexture(mSurfaceTexture!!)
        myRender.setTextureId(mTextureId)
        // 把SurfaceTexture设置给渲染器
        myRender.setSurfaceTexture(mSurfaceTexture)
        // 设置SurfaceTexture监听（有数据来了，会回调）
        mSurfaceTexture?.setOnFrameAvailableListener(this)
    }

    fun releaseCamera() {
        camera2Loader?.closeCamera()
        // Clearing the listener after closing stops later camera callbacks reaching the Activity
        // until startCamera sets it again.
        camera2Loader?.stateListener = null
    }

    fun startCamera() {
        // Uses the view's current pixel size, so it is only useful once layout has given the view
        // a size.
        camera2Loader?.setViewSize(this.width, this.height)
        camera2Loader?.stateListener = context as Camera2Controller.CameraStateListener
    }

    fun restartCamera() {
        releaseCamera()
        startCamera()
    }

    fun setRenderSize(width: Int, height: Int) {
        myRender.setOutputSize(width, height)
    }

    fun applyRotation(rotation: Rotation, isFrontCamera: Boolean) {
        myRender.setRotation(rotation, false, isFrontCamera)
    }

    override fun onSurfaceSizeChanged(width: Int, height: Int) {
        // With no controller yet this falls back to 90 degrees and the back camera.
        val rotation =
            rotationFromCameraOrientation(camera2Loader?.getCameraOrientation() ?: 90)
        applyRotation(rotation, camera2Loader?.isFrontFacing ?: false)
        startCamera()
        // Set after startCamera; for example a 1080 by 1920 surface gives 0.5625.
        camera2Loader?.aspectRatio = width.toFloat() / height
    }

    /**
     * Assigned in each constructor before initRenderer, which passes it to the renderer.
     */
    private val filter: ImageFilter

    override fun onFrameAvailable(surfaceTexture: SurfaceTexture) {
        // Each new camera frame schedules one draw, since this view renders only on request.
        requestRender()
    }

    constructor(context: Context) : super(context) {
        filter = ImageFilter()
        initRenderer(context)
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        filter = ImageFilter()
        initRenderer(context)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val measuredWidth = MeasureSpec.getSize(widthMeasureSpec)
        val measuredHeight = MeasureSpec.getSize(heightMeasureSpec)

        if (aspectRatio == 0f) {
            setMeasuredDimension(measuredWidth, measuredHeight)
        } else {
            // Resize the preview frame with correct aspect ratio.
            var previewWidth = measuredWidth
            var previewHeight = measuredHeight
            // The ratio is inverted for a portrait spec. Example: spec 1080 by 1920 with
            // aspectRatio 0.75 gives 1.333; 1080 is less than 1920 times 1.333 (2560), so the
            // width becomes 2560 and the height stays 1920.
            val actualRatio =
                if (measuredWidth > measuredHeight) aspectRatio else 1f / aspectRatio
            // Only the side that is too short for the ratio is lengthened; neither side is ever
            // reduced, so the view may extend past the spec.
            if (previewWidth < previewHeight * actualRatio) {
                previewWidth = (previewHeight * actualRatio).roundToInt()
            } else {
                previewHeight = (previewWidth / actualRatio).roundToInt()
            }

            setMeasuredDimension(previewWidth, previewHeight)
        }
    }

    //=============================================
    fun setFilter(filter: ImageFilter) {
        // The renderer draws right away with the new filter, without waiting for the next camera
        // frame.
        myRender.setFilter(filter)
        filter.setDirty(true)
        requestRender()
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        super.surfaceDestroyed(holder)
        // Closes the camera once the GL surface is gone, after GLSurfaceView's own teardown.
        camera2Loader?.closeCamera()
    }
}
