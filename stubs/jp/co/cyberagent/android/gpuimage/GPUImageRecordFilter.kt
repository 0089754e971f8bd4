// Stands in for the recording filter of the GPUImage fork the app was built on (stock GPUImage
// 2.1.0 has none): the last filter of the preview's chain, which encoded the frames it drew into
// a video file. GL rendering and video encoding are not rebuilt: the filter passes frames through
// unchanged, keeps the recording state, and reports the end of a recording to onFinished.
package jp.co.cyberagent.android.gpuimage

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

class GPUImageRecordFilter(private val onFinished: () -> Unit) : GPUImageFilter() {
    @Volatile
    private var recording = false
    private var outputPath: String? = null
    private var videoWidth = 0
    private var videoHeight = 0

    fun isRecording(): Boolean = recording

    fun startRecording(outputPath: String, width: Int, height: Int) {
        this.outputPath = outputPath
        videoWidth = width
        videoHeight = height
        recording = true
    }

    fun stopRecording() {
        if (!recording) return
        recording = false
        onFinished()
    }
}
