// Stands in for the recording filter of the GPUImage fork the app was built on (stock GPUImage
// 2.1.0 has none): the last filter of the preview's chain, which encoded the frames it drew into
// a video file. GL rendering is not rebuilt: the filter passes frames through unchanged. While it
// records, a worker draws a frame every 100 ms on the platform encoder's input surface (H.264 at
// the recording size) and muxes the encoder's output into the mp4 at outputPath; stopRecording
// finishes the file, then reports the end of the recording to onFinished. Without GL there are no
// preview frames: each frame is frameSource's picture (the camera stand-in's), else plain grey.
package jp.co.cyberagent.android.gpuimage

import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaMuxer
import android.view.Surface
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import kotlin.concurrent.thread

class GPUImageRecordFilter(private val onFinished: () -> Unit) : GPUImageFilter() {
    @Volatile
    private var recording = false
    private var worker: Thread? = null
    @Volatile
    private var failure: Exception? = null

    fun isRecording(): Boolean = recording

    /** Throws when the encoder or the file can't be set up; nothing is recording then. */
    fun startRecording(outputPath: String, width: Int, height: Int) {
        // The encoder wants even sizes.
        val w = maxOf(2, width and 1.inv())
        val h = maxOf(2, height and 1.inv())
        val format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, w, h).apply {
            setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)
            setInteger(MediaFormat.KEY_BIT_RATE, w * h * 4)
            setInteger(MediaFormat.KEY_FRAME_RATE, 10)
            setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1)
        }
        val encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC)
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        val surface = encoder.createInputSurface()
        encoder.start()
        val muxer = MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        val frame = frameSource?.invoke(w, h)
            ?: Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }
        failure = null
        recording = true
        worker = thread(name = "GPUImageRecordFilter") { encode(encoder, surface, muxer, frame) }
    }

    /** Finishes the file, then calls onFinished; throws (without calling it) when encoding failed. */
    fun stopRecording() {
        if (!recording) return
        recording = false
        worker?.join()
        worker = null
        failure?.let { throw it }
        onFinished()
    }

    private fun encode(encoder: MediaCodec, surface: Surface, muxer: MediaMuxer, frame: Bitmap) {
        val info = MediaCodec.BufferInfo()
        var track = -1
        fun drain(endOfStream: Boolean) {
            while (true) {
                val index = encoder.dequeueOutputBuffer(info, 10_000)
                when {
                    index == MediaCodec.INFO_TRY_AGAIN_LATER -> if (!endOfStream) return
                    index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                        track = muxer.addTrack(encoder.outputFormat)
                        muxer.start()
                    }
                    index >= 0 -> {
                        if (info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) info.size = 0
                        if (info.size > 0 && track >= 0) muxer.writeSampleData(track, encoder.getOutputBuffer(index)!!, info)
                        encoder.releaseOutputBuffer(index, false)
                        if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) return
                    }
                }
            }
        }
        try {
            do {
                val canvas = surface.lockHardwareCanvas()
                canvas.drawBitmap(frame, 0f, 0f, null)
                surface.unlockCanvasAndPost(canvas)
                drain(false)
                if (recording) Thread.sleep(100)
            } while (recording)
            encoder.signalEndOfInputStream()
            drain(true)
            muxer.stop()
        } catch (e: Exception) {
            failure = e
        } finally {
            encoder.stop()
            encoder.release()
            surface.release()
            muxer.release()
        }
    }

    companion object {
        /** The picture each frame shows, at the recording size; null gives plain grey frames. */
        @JvmStatic
        var frameSource: ((width: Int, height: Int) -> Bitmap)? = null
    }
}
