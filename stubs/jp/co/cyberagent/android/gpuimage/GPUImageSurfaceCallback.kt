// Stands in for the surface callback of the GPUImage fork the app was built on, which stock
// GPUImage 2.1.0 lacks: GPUImageView told it when its GL surface was created and sized. Here the
// served GPUImageView is used, and the callback follows the view's layout (no GL needed).
package jp.co.cyberagent.android.gpuimage

import android.view.View

interface GPUImageSurfaceCallback {
    /** The view's surface exists. */
    fun onSurfaceCreated()

    /** The view's surface has its (new) size in pixels. */
    fun onSurfaceSizeChanged(width: Int, height: Int)
}

/**
 * Reports to [callback] once the view is first laid out with a size, then on each size change.
 * Calls are posted, so they arrive after the layout pass, as they would from the GL thread.
 */
fun GPUImageView.setGPUImageSurfaceCallback(callback: GPUImageSurfaceCallback) {
    var created = false
    var lastWidth = 0
    var lastHeight = 0
    addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
        override fun onLayoutChange(
            v: View, left: Int, top: Int, right: Int, bottom: Int,
            oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
        ) {
            val w = v.width
            val h = v.height
            if (w <= 0 || h <= 0 || (created && w == lastWidth && h == lastHeight)) return
            val first = !created
            created = true
            lastWidth = w
            lastHeight = h
            v.post {
                if (first) callback.onSurfaceCreated()
                callback.onSurfaceSizeChanged(w, h)
            }
        }
    })
}
