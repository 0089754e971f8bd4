/*
 * Composes an effect video over a still picture into a new mp4. saveResizedImage prepares the
 * picture at a chosen size, and overlayVideo passes compose to VideoUtils.writeNewVideo, which
 * supplies the output path. compose samples the effect once every FRAME_US, draws the picture and
 * then the frame onto the encoder's input surface, and has Writer move the encoded output into a
 * MediaMuxer. The effect's audio is appended last. Writer only gets its track indices when the
 * encoder reports its format, so nothing can be written before that.
 */
package app.util

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.media.MediaMuxer
import android.os.Build
import android.view.Surface
import java.io.IOException
import java.nio.ByteBuffer

/**
 * Puts an effect video over a picture: each video frame is drawn on the picture with a screen
 * blend (the effect's black stays transparent) and encoded to H.264 at the picture's size; the
 * effect's sound is copied over.
 */
object VideoProcessor {

    private const val FRAME_RATE = 25
    /**
     * 1_000_000 / 25 = 40_000 µs. The same step advances the sampling time and stamps the output
     * frames, so the output plays for the source's length.
     */
    private const val FRAME_US = 1_000_000L / FRAME_RATE

    /**
     * Scales and centre-crops the picture to width x height and saves it in the cache folder.
     * Returns its path, or null when it can't be read or written.
     */
    fun saveResizedImage(imgPath: String, width: Int, height: Int): String? {
        return try {
            var bitmap = BitmapUtils.scaleAndCrop(BitmapUtils.loadOrientedBitmap(imgPath), width, height)
            // scaleAndCrop may not land exactly on width x height, so a final scale forces it. The
            // old bitmap is recycled only when createScaledBitmap returned a different object, so
            // the kept bitmap is never recycled.
            if (bitmap.width != width || bitmap.height != height) {
                val scaled = Bitmap.createScaledBitmap(bitmap, width, height, true)
                if (scaled != bitmap) bitmap.recycle()
                bitmap = scaled
            }
            val path = BitmapUtils.saveBitmap(bitmap, isThumbnail = true)
            bitmap.recycle()
            path
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Composes videoPath (a path or an http url) over the picture at imagePath into a new mp4 in
     * the cache folder, on a worker thread; the save page copies it to the gallery when the user
     * saves. onSuccess gets the new file's path; both callbacks run on the main thread.
     */
    fun overlayVideo(
        videoPath: String,
        imagePath: String?,
        onSuccess: (String) -> Unit,
        onFail: () -> Unit
    ) {
        VideoUtils.writeNewVideo(false, { outPath ->
            if (imagePath == null) throw IOException("no picture")
            compose(videoPath, imagePath, outPath)
            outPath
        }, onSuccess, onFail)
    }

    private fun compose(videoPath: String, imagePath: String, outPath: String) {
        val base = BitmapFactory.decodeFile(imagePath) ?: throw IOException("unreadable picture")
        // The encoder wants even sizes.
        val width = base.width and 1.inv()
        val height = base.height and 1.inv()
        var retriever: MediaMetadataRetriever? = null
        var audio: MediaExtractor? = null
        var encoder: MediaCodec? = null
        var encoderStarted = false
        var surface: Surface? = null
        var writer: Writer? = null
        try {
            retriever = MediaMetadataRetriever()
            if (videoPath.startsWith("http")) retriever.setDataSource(videoPath, HashMap()) else retriever.setDataSource(videoPath)
            // METADATA_KEY_DURATION is in milliseconds, and the multiplication gives microseconds.
            // A missing or non-numeric value becomes 0 and is rejected on the next line.
            val durationUs = (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L) * 1000
            if (durationUs <= 0) throw IOException("unreadable video")

            audio = MediaExtractor().apply { setDataSource(videoPath) }
            val audioTrack = VideoUtils.findTrack(audio, "audio/")

            val format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height).apply {
                setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)
                // This is four bits per pixel each second, so 1080x1920 asks for about 8.3 Mbit/s.
                setInteger(MediaFormat.KEY_BIT_RATE, width * height * 4)
                setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE)
                setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1)
            }
            encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC)
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            // The input surface has to be created between configure and start.
            surface = encoder.createInputSurface()
            encoder.start()
            encoderStarted = true
            // The audio format is read up front because Writer adds the audio track at the same
            // moment it starts the muxer.
            val audioFormat = if (audioTrack != null) audio.getTrackFormat(audioTrack) else null
            writer = Writer(
                MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4),
                audioFormat
            )
            val dst = Rect(0, 0, width, height)
            val screen = Paint(Paint.FILTER_BITMAP_FLAG).apply {
                xfermode = PorterDuffXfermode(PorterDuff.Mode.SCREEN)
            }
            var timeUs = 0L
            // The loop draws ceil(duration / 40 ms) frames. For a 2.01 s clip that is 51 frames,
            // at 0, 40, ..., 2000 ms.
            while (timeUs < durationUs) {
                // When no frame comes back (null), only the picture is drawn for that step.
                val frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST)
                drawFrame(surface, base, frame, dst, screen)
                frame?.recycle()
                // Draining after every frame keeps the encoder's output buffers from filling up
                // and stalling the surface input.
                writer.drain(encoder, false)
                timeUs += FRAME_US
            }
            encoder.signalEndOfInputStream()
            writer.drain(encoder, true)
            // Audio can only be written after drain has started the muxer, so it follows the
            // video's end of stream.
            if (audioTrack != null) writer.copyAudio(audio, audioTrack, durationUs)
            writer.finish()
        } finally {
            writer?.release()
            // Calling stop on a codec that never started throws, so the flag guards it. The
            // picture is recycled on every path.
            if (encoderStarted) encoder?.stop()
            encoder?.release()
            surface?.release()
            audio?.release()
            retriever?.release()
            base.recycle()
        }
    }

    private fun drawFrame(surface: Surface, base: Bitmap, frame: Bitmap?, dst: Rect, screen: Paint) {
        val canvas = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            surface.lockHardwareCanvas()
        } else {
            surface.lockCanvas(null)
        }
        // The picture is drawn opaque first. SCREEN then gives a + b − ab, so black effect pixels
        // leave the picture unchanged and white ones turn it white.
        canvas.drawBitmap(base, null, dst, null)
        if (frame != null) canvas.drawBitmap(frame, null, dst, screen)
        surface.unlockCanvasAndPost(canvas)
    }

    /**
     * Takes the encoder's output into the muxer. The muxer starts once the encoder reports its
     * format; frames are stamped by their count, as canvas frames carry no timestamp of their own.
     */
    private class Writer(private val muxer: MediaMuxer, private val audioFormat: MediaFormat?) {
        private val info = MediaCodec.BufferInfo()
        private var videoTrack = -1
        private var audioTrack = -1
        private var frames = 0L

        fun drain(encoder: MediaCodec, endOfStream: Boolean) {
            while (true) {
                val index = encoder.dequeueOutputBuffer(info, 10_000)
                when {
                    // Before end of stream, drain returns as soon as nothing is ready. After
                    // signalEndOfInputStream it keeps polling until the EOS buffer arrives.
                    index == MediaCodec.INFO_TRY_AGAIN_LATER -> if (!endOfStream) return
                    index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                        // The format change comes once, before the first data buffer. Every track
                        // must be added before muxer.start.
                        videoTrack = muxer.addTrack(encoder.outputFormat)
                        if (audioFormat != null) audioTrack = muxer.addTrack(audioFormat)
                        muxer.start()
                    }
                    index >= 0 -> {
                        val buffer = encoder.getOutputBuffer(index)!!
                        // The codec-config buffer is already carried in outputFormat. Zeroing its
                        // size keeps it from being written as a sample or counted as a frame.
                        if (info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) info.size = 0
                        if (info.size > 0 && videoTrack >= 0) {
                            // Stamps run 0, 40_000, 80_000 µs and so on, by written frame count.
                            info.presentationTimeUs = frames * FRAME_US
                            muxer.writeSampleData(videoTrack, buffer, info)
                            frames++
                        }
                        encoder.releaseOutputBuffer(index, false)
                        // The EOS buffer may have size 0, so this check comes after the release
                        // rather than inside the write branch.
                        if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) return
                    }
                }
            }
        }

        /**
         * The lint suppression is for passing sampleFlags, an extractor value, where BufferInfo
         * flags are expected.
         */
        @SuppressLint("WrongConstant")
        fun copyAudio(extractor: MediaExtractor, track: Int, limitUs: Long) {
            if (audioTrack < 0) return
            extractor.selectTrack(track)
            val buffer = ByteBuffer.allocate(1024 * 1024)
            val sample = MediaCodec.BufferInfo()
            while (true) {
                val size = extractor.readSampleData(buffer, 0)
                // Copying stops at the end of the track or at the first sample at or past the
                // video's duration, so the audio never runs longer than the video.
                if (size < 0 || extractor.sampleTime >= limitUs) break
                sample.set(0, size, extractor.sampleTime, extractor.sampleFlags)
                muxer.writeSampleData(audioTrack, buffer, sample)
                extractor.advance()
            }
        }

        fun finish() {
            // With no format change the muxer never started, and stopping it would throw a less
            // telling error.
            if (videoTrack < 0) throw IOException("encoder gave no output")
            muxer.stop()
        }

        fun release() {
            muxer.release()
        }
    }
}
