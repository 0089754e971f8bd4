// Stands in for the GPUImage fork's ImageFilter, the camera preview's filter. Its callers hand the
// preview stock GPUImageFilters (BaseGlFilter subclasses, GPUImageFilterGroup), so here it is the
// stock GPUImageFilter under the fork's name.
package jp.co.cyberagent.android.gpuimage.filter

typealias ImageFilter = GPUImageFilter

/**
 * The fork marked a filter for a fresh init before its next draw. The stand-in PreviewRenderer
 * draws nothing (no GL rendering), so there is nothing to mark.
 */
@Suppress("UNUSED_PARAMETER")
fun GPUImageFilter.setDirty(dirty: Boolean) {
}
