// Stands in for PreviewRenderer of the GPUImage fork the app was built on (stock GPUImage 2.1.0 has
// none): the GL renderer that drew the camera's external texture through a filter. GL rendering
// is not rebuilt: nothing is drawn. The surface's lifecycle is taken from the view's layout
// instead of the GL thread, so the camera surface is set up (and the camera opened) wherever the
// view is laid out, with or without GL (e.g. under Robolectric).
package jp.co.cyberagent.android.gpuimage

import android.graphics.SurfaceTexture
import android.opengl.GLSurfaceView
import android.view.View
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.util.Rotation
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

class PreviewRenderer(filter: GPUImageFilter, private val cameraSurface: CameraSurface) :
    GLSurfaceView.Renderer {

    private var filter: GPUImageFilter = filter
    private var previewEnabled = false
    private var textureId = 0
    private var surfaceTexture: SurfaceTexture? = null
    private var outputWidth = 0
    private var outputHeight = 0
    private var rotation: Rotation = Rotation.NORMAL
    private var flipHorizontal = false
    private var flipVertical = false

    private var surfaceReady = false
    private var surfaceWidth = 0
    private var surfaceHeight = 0

    init {
        (cameraSurface as? View)?.let { view ->
            view.addOnLayoutChangeListener { v, _, _, _, _, _, _, _, _ ->
                val w = v.width
                val h = v.height
                if (w > 0 && h > 0 && (!surfaceReady || w != surfaceWidth || h != surfaceHeight)) {
                    // Posted, so the camera surface hears of it after the layout pass, as it
                    // would from the GL thread.
                    v.post { onSurface(w, h) }
                }
            }
        }
    }

    private fun onSurface(width: Int, height: Int) {
        if (!surfaceReady) {
            surfaceReady = true
            cameraSurface.setupCameraPreview()
        }
        if (width != surfaceWidth || height != surfaceHeight) {
            surfaceWidth = width
            surfaceHeight = height
            cameraSurface.onSurfaceSizeChanged(width, height)
        }
    }

    fun setPreviewEnabled(enabled: Boolean) {
        previewEnabled = enabled
    }

    fun setTextureId(textureId: Int) {
        this.textureId = textureId
    }

    fun setSurfaceTexture(surfaceTexture: SurfaceTexture?) {
        this.surfaceTexture = surfaceTexture
    }

    fun setOutputSize(width: Int, height: Int) {
        outputWidth = width
        outputHeight = height
    }

    fun setRotation(rotation: Rotation, flipHorizontal: Boolean, flipVertical: Boolean) {
        this.rotation = rotation
        this.flipHorizontal = flipHorizontal
        this.flipVertical = flipVertical
    }

    fun setFilter(filter: GPUImageFilter) {
        this.filter = filter
    }

    // No GL rendering: the GL thread's calls are left empty.
    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {}

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {}

    override fun onDrawFrame(gl: GL10?) {}
}
