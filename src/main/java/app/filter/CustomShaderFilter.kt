/*
 * Passes a caller-supplied fragment shader unchanged to GPUImageTwoInputFilter.
 */
package app.filter

import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter

class CustomShaderFilter(shader: String) : GPUImageTwoInputFilter(shader) {
    companion object
}
