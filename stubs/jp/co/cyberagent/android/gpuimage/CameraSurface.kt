// Stands in for CameraSurface of the GPUImage fork the app was built on (stock GPUImage 2.1.0 has
// no such type): the view a PreviewRenderer reports its surface's lifecycle to.
package jp.co.cyberagent.android.gpuimage

interface CameraSurface {
    /** The surface exists: create the camera's texture and open nothing yet. */
    fun setupCameraPreview()

    /** The surface has its (new) size in pixels. */
    fun onSurfaceSizeChanged(width: Int, height: Int)
}
