// Stand-in for the device's media codecs, muxer, extractor, metadata reader and player, which
// Robolectric lacks (shadows named in src/test/resources/robolectric.properties). A host
// stand-in, compiled for the tests and the start command only.
package com.norsalor.camera

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.media.AudioFormat
import android.media.MediaCodec
import android.media.MediaCrypto
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.media.MediaMuxer
import android.media.MediaPlayer
import android.net.Uri
import android.view.Surface
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.net.URI
import java.net.URL
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * The host's media framework, which Robolectric lacks (it has no codecs and answers only what a
 * test registers): plain stand-ins at the platform's own classes, listed in robolectric.properties.
 * - MediaCodec: a video encoder whose input surface takes canvas frames and hands each out as a
 *   JPEG ("video/mjpeg"); audio decoders and encoders that hand PCM input out as 16-bit PCM
 *   ("audio/raw", 8-bit widened, as the platform's decoders give it; there is no AAC here).
 * - MediaMuxer writes a real mp4 (ISO BMFF: one chunk a sample; "jpeg" video, PCM "sowt"/"raw "
 *   audio) with its orientation in the track matrix.
 * - MediaExtractor and MediaMetadataRetriever read such mp4s and PCM WAV files, from a path, a
 *   file:// uri or an http url: tracks, samples, duration, size, rotation, and frames (the JPEGs).
 * - MediaPlayer knows the length of any file it is given that these can read.
 * VideoView stays Robolectric's: nothing plays; a test hands it a prepared MediaPlayer.
 */
object MediaFiles {
    class Sample(val data: ByteArray, val timeUs: Long, val flags: Int)
    class Track(val format: MediaFormat, val samples: List<Sample>)
    class Movie(val tracks: List<Track>, val durationUs: Long, val rotation: Int)

    fun read(source: String): Movie {
        val bytes = when {
            source.startsWith("http://") || source.startsWith("https://") -> URL(source).readBytes()
            source.startsWith("file:") -> File(URI(source).path).readBytes()
            else -> File(source).readBytes()
        }
        return if (String(bytes, 0, minOf(4, bytes.size), Charsets.ISO_8859_1) == "RIFF") wav(bytes) else mp4(bytes)
    }

    // ---- reading ----

    private class Box(val type: String, val start: Int, val end: Int)

    /**
     * A box size of 1 (64-bit size) or 0 (to end of file) fails the require here, while the
     * platform's extractor reads both.
     */
    private fun boxes(b: ByteBuffer, start: Int, end: Int): List<Box> {
        val list = mutableListOf<Box>()
        var at = start
        while (at + 8 <= end) {
            val size = b.getInt(at).toLong() and 0xffffffffL
            val type = String(ByteArray(4) { b.get(at + 4 + it) }, Charsets.ISO_8859_1)
            val header = 8
            require(size >= header && at + size <= end) { "broken mp4 box $type" }
            list.add(Box(type, at + header, (at + size).toInt()))
            at += size.toInt()
        }
        return list
    }

    private fun List<Box>.find(type: String) = firstOrNull { it.type == type }

    private fun mp4(bytes: ByteArray): Movie {
        val b = ByteBuffer.wrap(bytes)
        val moov = boxes(b, 0, bytes.size).find("moov") ?: throw IllegalArgumentException("not an mp4")
        val inMoov = boxes(b, moov.start, moov.end)
        val mvhd = inMoov.find("mvhd")!!
        // Version 0 boxes and stco, as written below and by the API stand-in's clips.
        val scale = b.getInt(mvhd.start + 12)
        val length = b.getInt(mvhd.start + 16).toLong() and 0xffffffffL
        var rotation = 0
        val tracks = inMoov.filter { it.type == "trak" }.mapNotNull { trak ->
            val inTrak = boxes(b, trak.start, trak.end)
            val tkhd = inTrak.find("tkhd")!!
            val matrix = tkhd.start + 40
            val (m0, m1) = b.getInt(matrix) to b.getInt(matrix + 4)
            val degrees = when {
                m0 == 0 && m1 == 0x10000 -> 90
                m0 == -0x10000 -> 180
                m0 == 0 && m1 == -0x10000 -> 270
                else -> 0
            }
            val mdia = boxes(b, inTrak.find("mdia")!!.start, inTrak.find("mdia")!!.end)
            val mdhd = mdia.find("mdhd")!!
            val timescale = b.getInt(mdhd.start + 12).toLong()
            val minf = mdia.find("minf")!!
            val stbl = boxes(b, minf.start, minf.end).find("stbl")!!
            val t = boxes(b, stbl.start, stbl.end)
            val entry = t.find("stsd")!!.start + 8
            // Only jpeg, sowt and raw sample entries become tracks. Any other track, such as H.264
            // or AAC, is dropped here, while the platform's extractor reports it.
            val format = when (val fourcc = String(ByteArray(4) { b.get(entry + 4 + it) }, Charsets.ISO_8859_1)) {
                "jpeg" -> MediaFormat.createVideoFormat("video/mjpeg", b.getShort(entry + 32).toInt() and 0xffff, b.getShort(entry + 34).toInt() and 0xffff)
                    .also { if (degrees != 0) it.setInteger(MediaFormat.KEY_ROTATION, degrees); rotation = degrees }
                "sowt", "raw " -> MediaFormat.createAudioFormat("audio/raw", b.getShort(entry + 32).toInt() and 0xffff, b.getShort(entry + 24).toInt())
                    .also { it.setInteger(MediaFormat.KEY_PCM_ENCODING, if (fourcc == "sowt") AudioFormat.ENCODING_PCM_16BIT else AudioFormat.ENCODING_PCM_8BIT) }
                else -> return@mapNotNull null
            }
            // Sample times, sync samples, sizes and places.
            val times = mutableListOf<Long>()
            var time = 0L
            val stts = t.find("stts")!!.start + 4
            for (i in 0 until b.getInt(stts)) repeat(b.getInt(stts + 4 + i * 8)) {
                times.add(time * 1_000_000 / timescale)
                time += b.getInt(stts + 8 + i * 8)
            }
            val sync = t.find("stss")?.let { s -> (0 until b.getInt(s.start + 4)).map { b.getInt(s.start + 8 + it * 4) - 1 }.toSet() }
            val stsz = t.find("stsz")!!.start + 4
            val sizes = (0 until b.getInt(stsz + 4)).map { if (b.getInt(stsz) != 0) b.getInt(stsz) else b.getInt(stsz + 8 + it * 4) }
            // Only 32-bit stco offsets are read, so a file that uses co64 fails at the !! here.
            // The platform's extractor reads co64.
            val chunks = t.find("stco")!!.let { c -> (0 until b.getInt(c.start + 4)).map { b.getInt(c.start + 8 + it * 4).toLong() and 0xffffffffL } }
            val stsc = t.find("stsc")!!.start + 4
            val runs = (0 until b.getInt(stsc)).map { b.getInt(stsc + 4 + it * 12) to b.getInt(stsc + 8 + it * 12) }
            val samples = mutableListOf<Sample>()
            for ((c, offset) in chunks.withIndex()) {
                val perChunk = runs.last { it.first <= c + 1 }.second
                var at = offset.toInt()
                repeat(perChunk) {
                    val n = samples.size
                    if (n < sizes.size) {
                        samples.add(Sample(bytes.copyOfRange(at, at + sizes[n]), times[n], if (sync == null || n in sync) 1 else 0))
                        at += sizes[n]
                    }
                }
            }
            format.setLong(MediaFormat.KEY_DURATION, time * 1_000_000 / timescale)
            Track(format, samples)
        }
        return Movie(tracks, length * 1_000_000 / scale, rotation)
    }

    private fun wav(bytes: ByteArray): Movie {
        val b = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
        var at = 12
        var channels = 1
        var rate = 8000
        var bits = 16
        var data: Pair<Int, Int>? = null
        while (at + 8 <= bytes.size) {
            val id = String(bytes, at, 4, Charsets.ISO_8859_1)
            val size = b.getInt(at + 4)
            if (id == "fmt ") {
                channels = b.getShort(at + 10).toInt()
                rate = b.getInt(at + 12)
                bits = b.getShort(at + 22).toInt()
            } else if (id == "data") data = at + 8 to minOf(size, bytes.size - at - 8)
            at += 8 + size + (size and 1)
        }
        val (start, size) = data ?: throw IllegalArgumentException("no wav data")
        val frame = channels * bits / 8
        val chunk = 1024 * frame
        val samples = (0 until size step chunk).map {
            Sample(bytes.copyOfRange(start + it, start + minOf(size, it + chunk)), it / frame * 1_000_000L / rate, 1)
        }
        val format = MediaFormat.createAudioFormat("audio/raw", rate, channels)
        format.setInteger(MediaFormat.KEY_PCM_ENCODING, if (bits == 8) AudioFormat.ENCODING_PCM_8BIT else AudioFormat.ENCODING_PCM_16BIT)
        val durationUs = size / frame * 1_000_000L / rate
        format.setLong(MediaFormat.KEY_DURATION, durationUs)
        return Movie(listOf(Track(format, samples)), durationUs, 0)
    }

    // ---- writing ----

    private fun box(type: String, body: DataOutputStream.() -> Unit): ByteArray {
        val out = ByteArrayOutputStream()
        DataOutputStream(out).body()
        val content = out.toByteArray()
        return ByteBuffer.allocate(8 + content.size).putInt(8 + content.size).put(type.toByteArray(Charsets.ISO_8859_1)).put(content).array()
    }

    private fun DataOutputStream.matrix(degrees: Int) {
        val (a, b) = when (degrees) { 90 -> 0 to 0x10000; 180 -> -0x10000 to 0; 270 -> 0 to -0x10000; else -> 0x10000 to 0 }
        intArrayOf(a, b, 0, -b, a, 0, 0, 0, 0x40000000).forEach { writeInt(it) }
    }

    /** Writes the tracks, each timed from its first sample, as an mp4 (timescale 1 µs). */
    fun write(file: File, tracks: List<Track>, rotation: Int) {
        val ftyp = box("ftyp") { writeBytes("isom"); writeInt(0x200); writeBytes("isomiso2mp41") }
        var offset = ftyp.size + 8L
        val traks = tracks.mapIndexed { i, track ->
            val video = track.format.getString(MediaFormat.KEY_MIME)!!.startsWith("video/")
            val t0 = track.samples.firstOrNull()?.timeUs ?: 0L
            val times = track.samples.map { it.timeUs - t0 }
            val deltas = if (times.isEmpty()) emptyList() else
                times.zipWithNext { a, b -> b - a } + (if (times.size > 1) times[times.size - 1] - times[times.size - 2] else 33_333L)
            val durationUs = times.lastOrNull()?.plus(deltas.last()) ?: 0L
            val offsets = track.samples.map { s -> offset.also { offset += s.data.size } }
            // Only video/mjpeg and audio/raw can be written. The platform's muxer writes encoded
            // formats such as H.264 and AAC, which throw here when stop() calls this.
            val entry = when (val mime = track.format.getString(MediaFormat.KEY_MIME)) {
                "video/mjpeg" -> box("jpeg") {
                    write(ByteArray(6)); writeShort(1); write(ByteArray(16))
                    writeShort(track.format.getInteger(MediaFormat.KEY_WIDTH)); writeShort(track.format.getInteger(MediaFormat.KEY_HEIGHT))
                    writeInt(0x480000); writeInt(0x480000); writeInt(0); writeShort(1); write(ByteArray(32)); writeShort(0x18); writeShort(-1)
                }
                "audio/raw" -> {
                    val eight = track.format.containsKey(MediaFormat.KEY_PCM_ENCODING) &&
                        track.format.getInteger(MediaFormat.KEY_PCM_ENCODING) == AudioFormat.ENCODING_PCM_8BIT
                    box(if (eight) "raw " else "sowt") {
                        write(ByteArray(6)); writeShort(1); write(ByteArray(8))
                        writeShort(track.format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)); writeShort(if (eight) 8 else 16)
                        writeInt(0); writeInt(track.format.getInteger(MediaFormat.KEY_SAMPLE_RATE) shl 16)
                    }
                }
                else -> throw IllegalArgumentException("the media stand-in can't mux $mime")
            }
            val stbl = box("stbl") {
                write(box("stsd") { writeInt(0); writeInt(1); write(entry) })
                write(box("stts") { writeInt(0); writeInt(deltas.size); deltas.forEach { writeInt(1); writeInt(it.toInt()) } })
                if (track.samples.any { it.flags and 1 == 0 }) write(box("stss") {
                    val sync = track.samples.indices.filter { track.samples[it].flags and 1 != 0 }
                    writeInt(0); writeInt(sync.size); sync.forEach { writeInt(it + 1) }
                })
                write(box("stsc") { writeInt(0); writeInt(1); writeInt(1); writeInt(1); writeInt(1) })
                write(box("stsz") { writeInt(0); writeInt(0); writeInt(track.samples.size); track.samples.forEach { writeInt(it.data.size) } })
                write(box("stco") { writeInt(0); writeInt(offsets.size); offsets.forEach { writeInt(it.toInt()) } })
            }
            val minf = box("minf") {
                write(if (video) box("vmhd") { writeInt(1); write(ByteArray(8)) } else box("smhd") { writeInt(0); writeInt(0) })
                write(box("dinf") { write(box("dref") { writeInt(0); writeInt(1); write(box("url ") { writeInt(1) }) }) })
                write(stbl)
            }
            durationUs to box("trak") {
                write(box("tkhd") {
                    writeInt(7); writeInt(0); writeInt(0); writeInt(i + 1); writeInt(0); writeInt((durationUs / 1000).toInt())
                    write(ByteArray(8)); writeShort(0); writeShort(0); writeShort(if (video) 0 else 0x100); writeShort(0)
                    matrix(if (video) rotation else 0)
                    writeInt(if (video) track.format.getInteger(MediaFormat.KEY_WIDTH) shl 16 else 0)
                    writeInt(if (video) track.format.getInteger(MediaFormat.KEY_HEIGHT) shl 16 else 0)
                })
                write(box("mdia") {
                    write(box("mdhd") { writeInt(0); writeInt(0); writeInt(0); writeInt(1_000_000); writeInt(durationUs.toInt()); writeShort(0x55c4); writeShort(0) })
                    write(box("hdlr") { writeInt(0); writeInt(0); writeBytes(if (video) "vide" else "soun"); write(ByteArray(12)); writeBytes("StandIn"); writeByte(0) })
                    write(minf)
                })
            }
        }
        val durationMs = (traks.maxOfOrNull { it.first } ?: 0L) / 1000
        val moov = box("moov") {
            write(box("mvhd") {
                writeInt(0); writeInt(0); writeInt(0); writeInt(1000); writeInt(durationMs.toInt())
                writeInt(0x10000); writeShort(0x100); write(ByteArray(10)); matrix(0); write(ByteArray(24)); writeInt(tracks.size + 1)
            })
            traks.forEach { write(it.second) }
        }
        file.outputStream().use { out ->
            out.write(ftyp)
            out.write(ByteBuffer.allocate(8).putInt((8 + tracks.sumOf { t -> t.samples.sumOf { it.data.size } }).toInt()).put("mdat".toByteArray()).array())
            tracks.forEach { t -> t.samples.forEach { out.write(it.data) } }
            out.write(moov)
        }
    }
}

/** MediaExtractor on [MediaFiles]. */
@Implements(MediaExtractor::class)
class MediaExtractorStandIn {
    private var movie: MediaFiles.Movie? = null
    private val selected = sortedSetOf<Int>()
    private var cursor = IntArray(0)

    private fun open(source: String) {
        movie = MediaFiles.read(source).also { cursor = IntArray(it.tracks.size) }
    }

    @Implementation
    protected fun setDataSource(path: String) = open(path)

    @Implementation
    protected fun getTrackCount(): Int = movie?.tracks?.size ?: 0

    @Implementation
    protected fun getTrackFormat(index: Int): MediaFormat = MediaFormat(movie!!.tracks[index].format)

    @Implementation
    protected fun selectTrack(index: Int) { selected.add(index) }

    @Implementation
    protected fun unselectTrack(index: Int) { selected.remove(index) }

    @Implementation
    protected fun seekTo(timeUs: Long, mode: Int) {
        // The mode is ignored. Each selected track moves to its last sync sample at or before
        // timeUs, or to its first sample, as SEEK_TO_PREVIOUS_SYNC does. The platform also honours
        // SEEK_TO_NEXT_SYNC and SEEK_TO_CLOSEST_SYNC.
        for (t in selected) {
            val samples = movie!!.tracks[t].samples
            cursor[t] = samples.indices.lastOrNull { samples[it].timeUs <= timeUs && samples[it].flags and 1 != 0 } ?: 0
        }
    }

    private fun current(): Pair<Int, MediaFiles.Sample>? = selected.mapNotNull { t ->
        movie!!.tracks[t].samples.getOrNull(cursor[t])?.let { t to it }
    }.minByOrNull { it.second.timeUs }

    @Implementation
    protected fun readSampleData(buffer: ByteBuffer, offset: Int): Int {
        val sample = current()?.second ?: return -1
        buffer.clear()
        buffer.position(offset)
        buffer.put(sample.data)
        buffer.position(offset)
        buffer.limit(offset + sample.data.size)
        return sample.data.size
    }

    @Implementation
    protected fun getSampleTime(): Long = current()?.second?.timeUs ?: -1

    @Implementation
    protected fun getSampleFlags(): Int = current()?.second?.flags ?: 0

    @Implementation
    protected fun getSampleTrackIndex(): Int = current()?.first ?: -1

    @Implementation
    protected fun advance(): Boolean {
        val (t, _) = current() ?: return false
        cursor[t]++
        return current() != null
    }

    @Implementation
    protected fun release() {
        movie = null
    }
}

/** MediaMetadataRetriever on [MediaFiles]: metadata, and frames decoded from the JPEG samples. */
@Implements(MediaMetadataRetriever::class)
class MetadataRetrieverStandIn {
    private var movie: MediaFiles.Movie? = null

    private fun open(source: String) {
        movie = try {
            MediaFiles.read(source)
        } catch (e: Exception) {
            throw IllegalArgumentException("can't read $source", e)
        }
    }

    @Implementation
    protected fun setDataSource(path: String) = open(path)

    @Implementation
    protected fun setDataSource(uri: String, headers: Map<String, String>?) = open(uri)

    @Implementation
    protected fun setDataSource(context: Context, uri: Uri) = open(uri.toString())

    private fun video() = movie?.tracks?.firstOrNull { it.format.getString(MediaFormat.KEY_MIME)!!.startsWith("video/") }

    @Implementation
    protected fun extractMetadata(key: Int): String? {
        val m = movie ?: return null
        val video = video()
        // Only these keys are answered. Any other key, such as bitrate or mime type, gives null
        // here, where the platform can report it.
        return when (key) {
            MediaMetadataRetriever.METADATA_KEY_DURATION -> (m.durationUs / 1000).toString()
            MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH -> video?.format?.getInteger(MediaFormat.KEY_WIDTH)?.toString()
            MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT -> video?.format?.getInteger(MediaFormat.KEY_HEIGHT)?.toString()
            MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION -> video?.let { m.rotation.toString() }
            MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO -> video?.let { "yes" }
            MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO ->
                m.tracks.firstOrNull { it.format.getString(MediaFormat.KEY_MIME)!!.startsWith("audio/") }?.let { "yes" }
            else -> null
        }
    }

    @Implementation
    protected fun getFrameAtTime(timeUs: Long, option: Int): Bitmap? {
        val samples = video()?.samples ?: return null
        // The option is ignored. The frame is the last one at or before timeUs, or the first when
        // timeUs precedes them all, whereas the platform honours OPTION_NEXT_SYNC and
        // OPTION_CLOSEST.
        val sample = samples.lastOrNull { it.timeUs <= timeUs } ?: samples.firstOrNull() ?: return null
        return BitmapFactory.decodeByteArray(sample.data, 0, sample.data.size)
    }

    @Implementation
    protected fun getFrameAtTime(timeUs: Long): Bitmap? = getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)

    @Implementation
    protected fun release() {
        movie = null
    }
}

/** MediaMuxer writing [MediaFiles]' mp4 when stopped. */
@Implements(MediaMuxer::class)
class MediaMuxerStandIn {
    private lateinit var path: String
    private var rotation = 0
    private val formats = mutableListOf<MediaFormat>()
    private val samples = mutableListOf<MutableList<MediaFiles.Sample>>()
    private var started = false

    @Implementation
    protected fun __constructor__(path: String, format: Int) {
        this.path = path
        File(path).writeBytes(ByteArray(0))
    }

    @Implementation
    protected fun setOrientationHint(degrees: Int) {
        // Any multiple of 90 passes and is reduced modulo 360, so 450 gives 90. The platform
        // throws for anything but 0, 90, 180 and 270. A negative value such as -90 stays -90 and
        // is written with an unrotated matrix.
        require(degrees % 90 == 0) { "Unsupported angle: $degrees" }
        rotation = degrees % 360
    }

    @Implementation
    protected fun addTrack(format: MediaFormat): Int {
        check(!started) { "Muxer is not initialized." }
        formats.add(format)
        samples.add(mutableListOf())
        return formats.size - 1
    }

    @Implementation
    protected fun start() {
        check(formats.isNotEmpty()) { "no tracks" }
        started = true
    }

    @Implementation
    protected fun writeSampleData(track: Int, buffer: ByteBuffer, info: MediaCodec.BufferInfo) {
        check(started) { "writeSampleData() is called in invalid state" }
        val data = ByteArray(info.size)
        buffer.duplicate().apply { clear(); position(info.offset) }.get(data)
        // Samples stay in memory, and only the key-frame flag is kept. The file, emptied by the
        // constructor, stays empty until stop() writes it whole.
        samples[track].add(MediaFiles.Sample(data, info.presentationTimeUs, info.flags and MediaCodec.BUFFER_FLAG_KEY_FRAME))
    }

    @Implementation
    protected fun stop() {
        check(started) { "Can't stop due to wrong state." }
        started = false
        MediaFiles.write(File(path), formats.indices.map { MediaFiles.Track(formats[it], samples[it]) }, rotation)
    }

    /**
     * release() does not stop a started muxer, so the file stays empty. The platform's release()
     * stops a started muxer first.
     */
    @Implementation
    protected fun release() {}
}

/**
 * A video encoder: frames drawn on its input surface come out as JPEGs, stamped when posted. An
 * audio decoder or encoder: each input buffer comes out as 16-bit PCM.
 */
@Implements(MediaCodec::class)
class MediaCodecStandIn {
    private var width = 0
    private var height = 0
    /** An audio codec's input format. */
    private var audio: MediaFormat? = null
    private var formatSent = false
    private val output = LinkedBlockingQueue<MediaFiles.Sample>()
    private val held = ConcurrentHashMap<Int, MediaFiles.Sample>()
    private val inputs = ConcurrentHashMap<Int, ByteBuffer>()
    private var next = 0
    private var lastUs = 0L

    @Implementation
    protected fun __constructor__(name: String, nameIsType: Boolean, encoder: Boolean) {
        // Only audio codecs and video encoders can be made, and the name is always read as a mime
        // type. A video decoder, or a codec created by its codec name, throws here, while the
        // platform provides both.
        require(name.startsWith("audio/") || encoder && name.startsWith("video/")) { "the media stand-in has video encoders and audio codecs only" }
    }

    @Implementation
    protected fun configure(format: MediaFormat, surface: Surface?, crypto: MediaCrypto?, flags: Int) {
        if (format.getString(MediaFormat.KEY_MIME)!!.startsWith("audio/")) {
            audio = format
        } else {
            width = format.getInteger(MediaFormat.KEY_WIDTH)
            height = format.getInteger(MediaFormat.KEY_HEIGHT)
        }
    }

    @Implementation
    protected fun dequeueInputBuffer(timeoutUs: Long): Int = next++.also { inputs[it] = ByteBuffer.allocate(1 shl 20) }

    @Implementation
    protected fun getInputBuffer(index: Int): ByteBuffer? = inputs[index]

    @Implementation
    protected fun queueInputBuffer(index: Int, offset: Int, size: Int, timeUs: Long, flags: Int) {
        val data = ByteArray(size).also { inputs.remove(index)!!.apply { clear(); position(offset) }.get(it) }
        val format = audio!!
        val eight = format.containsKey(MediaFormat.KEY_PCM_ENCODING) &&
            format.getInteger(MediaFormat.KEY_PCM_ENCODING) == AudioFormat.ENCODING_PCM_8BIT
        // Unsigned 8-bit PCM to signed 16-bit little-endian: the byte, less 128, is the high byte.
        val pcm = if (eight) ByteArray(size * 2) { if (it % 2 == 0) 0 else (data[it / 2].toInt() xor 0x80).toByte() } else data
        // Whatever mime was configured, the output is raw PCM, so an AAC encoder here gives PCM
        // rather than AAC.
        output.add(MediaFiles.Sample(pcm, timeUs, flags))
    }

    @Implementation
    protected fun createInputSurface(): Surface = FrameSurface()

    @Implementation
    protected fun start() {}

    @Implementation
    protected fun signalEndOfInputStream() {
        output.add(MediaFiles.Sample(ByteArray(0), lastUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM))
    }

    @Implementation
    protected fun dequeueOutputBuffer(info: MediaCodec.BufferInfo, timeoutUs: Long): Int {
        if (!formatSent) {
            formatSent = true
            return MediaCodec.INFO_OUTPUT_FORMAT_CHANGED
        }
        val sample = output.poll(maxOf(0, timeoutUs), TimeUnit.MICROSECONDS) ?: return MediaCodec.INFO_TRY_AGAIN_LATER
        val index = next++
        held[index] = sample
        info.set(0, sample.data.size, sample.timeUs, sample.flags)
        return index
    }

    @Implementation
    protected fun getOutputBuffer(index: Int): ByteBuffer? = held[index]?.let { ByteBuffer.wrap(it.data) }

    @Implementation
    protected fun getOutputFormat(): MediaFormat = audio?.let {
        // For an audio encoder this still reports audio/raw, not the encoded mime the platform
        // would give.
        MediaFormat.createAudioFormat("audio/raw", it.getInteger(MediaFormat.KEY_SAMPLE_RATE), it.getInteger(MediaFormat.KEY_CHANNEL_COUNT))
    } ?: MediaFormat.createVideoFormat("video/mjpeg", width, height)

    @Implementation
    protected fun releaseOutputBuffer(index: Int, render: Boolean) {
        held.remove(index)
    }

    /**
     * stop() keeps queued output and the format-changed state, which the platform's stop() resets.
     */
    @Implementation
    protected fun stop() {}

    @Implementation
    protected fun release() {}

    private inner class FrameSurface : Surface() {
        private val frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

        override fun lockHardwareCanvas(): Canvas = Canvas(frame)

        override fun lockCanvas(inOutDirty: Rect?): Canvas = Canvas(frame)

        override fun unlockCanvasAndPost(canvas: Canvas) {
            val jpeg = ByteArrayOutputStream().also { frame.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
            lastUs = System.nanoTime() / 1000
            output.add(MediaFiles.Sample(jpeg, lastUs, MediaCodec.BUFFER_FLAG_KEY_FRAME))
        }
    }
}

/** MediaPlayer that knows the length of any file [MediaFiles] reads, as the platform would. */
@Implements(MediaPlayer::class)
class MediaPlayerStandIn : ShadowMediaPlayer() {
    override fun doSetDataSource(dataSource: DataSource) {
        if (ShadowMediaPlayer.getMediaInfo(dataSource) == null) {
            val source: String = ReflectionHelpers.getField(dataSource, "dataSource")
            // A file that MediaFiles can't read stays unregistered, and Robolectric's shadow then
            // rejects it, as it does any unknown source.
            runCatching { MediaFiles.read(source) }.getOrNull()?.let {
                ShadowMediaPlayer.addMediaInfo(dataSource, ShadowMediaPlayer.MediaInfo((it.durationUs / 1000).toInt(), 0))
            }
        }
        super.doSetDataSource(dataSource)
    }
}
