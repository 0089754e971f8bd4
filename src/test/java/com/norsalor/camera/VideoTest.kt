/*
 * Drives the camera app under Robolectric through its video flows: switching to video mode,
 * recording segments with the record ring, deleting the last segment, finishing into the
 * after-record screen, saving a merged file with or without music or a cloud upload, and the
 * template preview's favourite and photo-compose paths. The private helpers build on one another:
 * videoCamera selects the mode and grants the microphone, record adds one segment, and afterRecord
 * chains both and hands the after-record screen a real prepared MediaPlayer. tracks and sound read
 * the written files back with MediaExtractor, so assertions check files on disk and the HTTP
 * server reached through AppHost.api, not only the UI.
 */
package com.norsalor.camera

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaPlayer
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import app.settings.CameraSettings
import app.settings.TokenManager
import app.util.VideoUtils
import com.google.gson.Gson
import com.norsalor.camera.activity.AfterRecordActivity
import com.norsalor.camera.beans.MediaObject
import com.norsalor.camera.main.MainActivity
import com.norsalor.camera.net.bean.HomeListBean
import com.norsalor.camera.post.VideoPostPreviewActivity
import com.norsalor.camera.post.VideoPostSaveActivity
import com.wefika.horizontalpicker.HorizontalPicker
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URL
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration

/** Recording a video in segments, the after-record screen, and the video template preview. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class VideoTest {
    /**
     * A getter, so each read asks Robolectric for the current test's application instead of
     * keeping one value.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Token used by the favourite and compose tests, which never sign in through the login
     * endpoint.
     */
    private val demo = "demo-token-10001"

    /**
     * Runs before each test.
     */
    @Before
    fun setUp() = CameraUser.appStarted()

    /** The camera in video mode: the picker's second entry, then the microphone granted when asked. */
    private fun videoCamera(): MainActivity {
        val camera = CameraUser.openCamera().get()
        val picker = camera.findViewById<HorizontalPicker>(R.id.bottomPicker)
        // Pressing at five sixths of the picker's width lands in its right third, which the next
        // assertion expects to select index 1; a 600-pixel picker, for example, is pressed at x =
        // 500.
        press(picker, picker.width * 5f / 6)
        // Each step advances the main looper by 16 ms and calls computeScroll so the picker's
        // scroll keeps moving; 60 steps give it about 960 ms to settle.
        repeat(60) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)); picker.computeScroll() }
        assertEquals(1, picker.selectedItem)
        // Video mode must ask for RECORD_AUDIO alone; Robolectric shows no dialog, so the grant is
        // set on the shadow application and the result delivered by hand, 0 being
        // PackageManager.PERMISSION_GRANTED.
        val ask = shadowOf(camera).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), ask.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        camera.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, intArrayOf(0))
        CameraUser.advance(500)
        // Returns only after the preview's camera2Loader reports state 0; the test fails if that
        // never happens within waitFor's timeout.
        assertTrue(AppHost.waitFor { camera.gpuImagePreview.camera2Loader?.getState() == 0 })
        return camera
    }

    /** A finger down and up on [view], [x] pixels from its left edge, half way down. */
    private fun press(view: View, x: Float) {
        // getLocationInWindow gives the view's top-left in window coordinates, which the root
        // view's dispatchTouchEvent expects, so x is offset by at[0] and y is the view's vertical
        // middle.
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val y = at[1] + view.height / 2f
        // Both events share downTime t, and the UP comes 40 ms later, short enough to read as a
        // tap.
        val t = SystemClock.uptimeMillis()
        view.rootView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + x, y, 0))
        view.rootView.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, at[0] + x, y, 0))
    }

    /** One segment of about [ms] real time: the ring starts it and stops it. */
    private fun record(camera: MainActivity, ms: Long) {
        val ring = camera.findViewById<View>(R.id.recordBtn2)
        CameraUser.tap(ring)
        // With a condition that is never true, waitFor spends its whole timeout, so this just
        // keeps the app running for ms; the result is ignored.
        AppHost.waitFor(ms) { false }
        CameraUser.tap(ring)
        // The 300 ms after the stop lets the segment finish before the next start or the caller's
        // checks.
        AppHost.waitFor(300) { false }
    }

    /**
     * Returns each track's format in track order; the extractor is released only after the list is
     * built.
     */
    private fun tracks(path: String): List<MediaFormat> {
        val extractor = MediaExtractor().apply { setDataSource(path) }
        return (0 until extractor.trackCount).map { extractor.getTrackFormat(it) }.also { extractor.release() }
    }

    /** The samples of [path]'s audio track, joined. */
    private fun sound(path: String): ByteArray {
        val extractor = MediaExtractor().apply { setDataSource(path) }
        // The !! makes the test fail here if no track is found for "audio/".
        extractor.selectTrack(VideoUtils.findTrack(extractor, "audio/")!!)
        // One sample must fit in this 1 MiB heap buffer; allocate gives it a backing array, so
        // buffer.array() can be copied out.
        val buffer = ByteBuffer.allocate(1 shl 20)
        val out = ByteArrayOutputStream()
        while (true) {
            // readSampleData returns a negative size once past the last sample, which ends the
            // loop; each sample is read into offset 0 and copied out before advancing.
            val size = extractor.readSampleData(buffer, 0)
            if (size < 0) break
            out.write(buffer.array(), 0, size)
            extractor.advance()
        }
        return out.toByteArray().also { extractor.release() }
    }

    /** Segments of about [ms] each, finished: the after-record screen the camera opened, playing. */
    private fun afterRecord(vararg ms: Long = longArrayOf(1000)): Triple<MainActivity, AfterRecordActivity, Intent> {
        val camera = videoCamera()
        ms.forEach { record(camera, it) }
        CameraUser.tap(camera.findViewById<View>(R.id.ll_record_ok))
        // The camera must start the after-record screen for result with request code 777; the
        // intent is then started through AppHost and returned so a test can feed a result back to
        // the camera.
        val next = shadowOf(camera).nextStartedActivityForResult
        assertEquals(777, next.requestCode)
        val after = AppHost.start(next.intent) as AfterRecordActivity
        val video = after.findViewById<VideoView>(R.id.videoView)
        // The screen first plays the first segment's file.
        assertEquals(camera.mediaObject.mediaParts[0].mediaPath, shadowOf(video).videoPath)
        // Robolectric's VideoView plays nothing: it is handed a player prepared with the file.
        val player = MediaPlayer().apply { setDataSource(shadowOf(video).videoPath); prepare() }
        // Calling the shadow's prepared listener with that player runs the screen's own onPrepared
        // code as if playback had begun.
        shadowOf(video).onPreparedListener.onPrepared(player)
        return Triple(camera, after, next.intent)
    }

    @Test
    fun twoSegmentsWithTheLastOneDeletedLeaveOne() {
        val camera = videoCamera()
        record(camera, 1000)
        record(camera, 2500)
        // toList copies the parts, so the comparison after the delete is against the list as it
        // was.
        val parts = camera.mediaObject.mediaParts.toList()
        assertEquals(2, parts.size)
        // Each part must have a non-empty file, and duration >= 900 allows up to 100 ms short of
        // the 1000 ms requested for the shorter segment.
        assertTrue(parts.all { File(it.mediaPath).length() > 0 && it.duration >= 900 })
        val time = camera.findViewById<TextView>(R.id.tv_record_time)
        // The shown total is kept so the test can prove it changes after the delete.
        val total = time.text.toString()

        // Delete removes only the last segment: the list keeps parts[0], the second file is gone,
        // and the time text is recomputed from the first part's duration alone.
        CameraUser.tap(camera.findViewById<View>(R.id.ll_record_delete))
        assertEquals(listOf(parts[0]), camera.mediaObject.mediaParts.toList())
        assertFalse(File(parts[1].mediaPath).exists())
        assertEquals(camera.formatRecordTime(parts[0].duration), time.text.toString())
        assertTrue(total != time.text.toString())
        // The bottom video bar stays visible while a segment remains.
        assertTrue(camera.findViewById<View>(R.id.ll_bottom_video).isShown)
    }

    @Test
    fun finishingOpensTheAfterRecordScreenWithTheFileAndSavingMergesIt() {
        val (camera, after, request) = afterRecord(1000, 700)
        // The parts are read from the MediaObject serialized into the screen's "data" extra, not
        // from the camera.
        val parts = (after.intent.getSerializableExtra("data") as MediaObject).mediaParts
        // Each part lasts as long as its own track, its last frame included.
        val frames = parts.sumOf { tracks(it.mediaPath).single().getLong(MediaFormat.KEY_DURATION) }
        val folder = File(parts[0].mediaPath).parentFile!!
        // A snapshot of the folder, so the one file the save adds can be found by set difference.
        val before = folder.listFiles()!!.toSet()

        AppHost.tap("登录开启小程序店铺") // upload off: saved here only, no sign-in asked
        AppHost.tap("保存")
        assertTrue(AppHost.waitFor { after.isFinishing })
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        // single() requires exactly one new file in the folder.
        val merged = (folder.listFiles()!!.toSet() - before).single()
        val video = tracks(merged.path).single()
        assertTrue(video.getString(MediaFormat.KEY_MIME)!!.startsWith("video/"))
        assertEquals(frames, video.getLong(MediaFormat.KEY_DURATION))

        // The camera drops its segments once the video is saved.
        shadowOf(camera).receiveResult(request, Activity.RESULT_OK, null)
        // A RESULT_OK for the same request empties the camera's MediaObject and deletes the
        // segment files, while the merged file stays.
        assertEquals(0, camera.mediaObject.listCount)
        assertFalse(parts.any { File(it.mediaPath).exists() })
        assertTrue(merged.exists())
    }

    @Test
    fun choosingAMusicEntryFromTheStandInSetsItAndTheSavedVideoCarriesIt() {
        val (_, after, _) = afterRecord()
        AppHost.tap("音乐")
        lateinit var list: RecyclerView
        // list is assigned inside the polled lambda, so the RecyclerView from the last poll is
        // used afterwards; the wait ends once it shows three entries.
        assertTrue(AppHost.waitFor { list = after.musicDialog!!.findViewById(R.id.rv); list.childCount == 3 })
        assertTrue(AppHost.find("温暖") != null && AppHost.find("节奏") != null)
        AppHost.tap("温暖")
        // The chosen entry's url points at the file the local test server serves.
        assertEquals("${AppHost.server().baseUrl()}/files/media/music_warm.wav", after.mergeMusic.url)
        assertTrue(AppHost.waitFor { after.musicPlayer.isPlaying })
        // The 配乐 bar starts at the bean's volume, 50; it is moved to 22.
        val bar = after.musicDialog!!.findViewById<SeekBar>(R.id.sb_music)
        assertEquals(50, bar.progress)
        // The press lands 22 % along the track between the paddings; with width 600 and paddings
        // 30 and 30 the track is 540 pixels and x = 30 + 118.8 = 148.8.
        press(bar, bar.paddingLeft + (bar.width - bar.paddingLeft - bar.paddingRight) * 0.22f)
        assertEquals(0.22f, after.mergeMusic.music)
        AppHost.tap(after.musicDialog!!.findViewById<View>(R.id.iv_close))
        // Closing the dialog removes the entry names from the screen.
        assertTrue(AppHost.waitFor { AppHost.find("温暖") == null })

        // The parent of a freshly built .mp4 path is the folder the save writes to.
        val folder = File(App.buildFilePath(false, true, ".mp4")).parentFile!!
        val before = folder.listFiles()!!.toSet()
        AppHost.tap("登录开启小程序店铺")
        AppHost.tap("保存")
        assertTrue(AppHost.waitFor { after.isFinishing })
        val merged = (folder.listFiles()!!.toSet() - before).single()
        val formats = tracks(merged.path)
        // The merged file has exactly two tracks: the video and the music.
        assertEquals(2, formats.size)
        val video = formats.first { it.getString(MediaFormat.KEY_MIME)!!.startsWith("video/") }
        val music = formats.first { it.getString(MediaFormat.KEY_MIME)!!.startsWith("audio/") }
        // The music (4 s) is cut where the video ends, to its 128 ms samples.
        val cut = music.getLong(MediaFormat.KEY_DURATION) - video.getLong(MediaFormat.KEY_DURATION)
        assertTrue("$cut", cut in -128_000..128_000)
        // The recording has no sound, so the sound is the music at 22 % (decoded: 8-bit to 16-bit).
        val heard = ByteBuffer.wrap(sound(merged.path)).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
        // The music is read straight from its URL; its samples are 8-bit unsigned bytes.
        val source = sound(after.mergeMusic.url)
        assertTrue(heard.remaining() > 4000)
        // Each source byte, taken as unsigned, minus 128, times 256 and times 0.22, must match the
        // merged sample within 1; byte 0xC0 gives (192 − 128) × 256 × 0.22 = 3604.48.
        for (i in 0 until heard.remaining()) assertEquals(((source[i].toInt() and 0xff) - 128) * 256 * 0.22f, heard[i].toFloat(), 1f)
    }

    @Test
    fun signedInWithUploadOnSavingPutsTheVideoAndItsFirstFrameInTheCloudAlbum() {
        // A unionid made unique by nanoTime gives a new user each run, so that user's album holds
        // only this video.
        val token = AppHost.api("POST", "login/wechat", null, "{\"unionid\":\"video-${System.nanoTime()}\"}")
            .getAsJsonObject("data")["token"].asString
        TokenManager.setToken(token)
        val (_, after, _) = afterRecord()
        // Upload is on (the stored default); opening the screen leaves it so and shows the row.
        assertTrue(CameraSettings.isSaveToAppAlbum)
        assertNotNull(AppHost.find("同步到小程序店铺"))
        val folder = File(App.buildFilePath(false, true, ".mp4")).parentFile!!
        val before = folder.listFiles()!!.toSet()
        AppHost.tap("保存")
        // The longer 30 s timeout covers the upload before the screen finishes.
        assertTrue(AppHost.waitFor(30_000) { after.isFinishing })
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        val merged = (folder.listFiles()!!.toSet() - before).single()
        // The album listing for videos must hold exactly this one entry.
        val entry = AppHost.api("GET", "album/pictures?ftype=video", token).getAsJsonArray("data").single().asJsonObject
        // The uploaded bytes must equal the merged file's bytes.
        assertArrayEquals(merged.readBytes(), URL(entry["path"].asString).readBytes())
        val frame = URL(entry["first_frame"].asString).readBytes()
        // The stored first frame must decode to an image as wide as the video track.
        assertEquals(tracks(merged.path).single().getInteger(MediaFormat.KEY_WIDTH), BitmapFactory.decodeByteArray(frame, 0, frame.size).width)
    }

    /** The preview of video template 601, as Home opens it for [token]'s user. */
    private fun preview(token: String): VideoPostPreviewActivity {
        TokenManager.setToken(token)
        val item = AppHost.api("GET", "home/list?last_id=1036&page=1", token)
            .getAsJsonObject("data").getAsJsonArray("list")
            .first { it.asJsonObject["template_id"].asString == "601" }
        // The activity reads its bean from the static sharedBean, so it is set before the activity
        // starts.
        VideoPostPreviewActivity.sharedBean = Gson().fromJson(item, HomeListBean::class.java)
        val preview = AppHost.start(Intent(app, VideoPostPreviewActivity::class.java)) as VideoPostPreviewActivity
        val video = preview.findViewById<VideoView>(R.id.video_view)
        val player = MediaPlayer().apply { setDataSource(shadowOf(video).videoPath); prepare() }
        shadowOf(video).onPreparedListener.onPrepared(player)
        // Once prepared, the pause icon is hidden.
        assertFalse(preview.findViewById<View>(R.id.iv_video_pause).isShown)
        return preview
    }

    @Test
    fun favouritingATemplateSendsItToTheStandInWhichListsIt() {
        // Removing the favourite first makes the test start unfavourited whatever earlier runs
        // left on the demo user.
        AppHost.api("DELETE", "favorite/601", demo)
        val preview = preview(demo)
        val heart = preview.findViewById<ImageView>(R.id.img_favorite)
        AppHost.tap(heart)
        assertTrue(AppHost.waitFor { ShadowToast.getTextOfLatestToast() == "已收藏" })
        val listed = AppHost.api("GET", "home/collection?page=1", demo).getAsJsonObject("data").getAsJsonArray("list")
        // Filtering on 601 checks that the template is listed exactly once.
        assertEquals(listOf("601"), listed.map { it.asJsonObject["template_id"].asString }.filter { it == "601" })
        // The tap also updates the shared bean's is_favorite.
        assertTrue(VideoPostPreviewActivity.sharedBean!!.is_favorite)
        // The heart shows R.drawable.like once favourited.
        assertEquals(R.drawable.like, shadowOf(heart.drawable).createdFromResId)

        // A second tap (past the 800 ms guard) takes it back off.
        AppHost.waitFor(900) { false }
        // The second tap removes the favourite on the server and turns the heart back to
        // like_empty.
        AppHost.tap(heart)
        assertTrue(AppHost.waitFor { ShadowToast.getTextOfLatestToast() == "已取消收藏" })
        val after = AppHost.api("GET", "home/collection?page=1", demo).getAsJsonObject("data").getAsJsonArray("list")
        assertFalse(after.any { it.asJsonObject["template_id"].asString == "601" })
        assertEquals(R.drawable.like_empty, shadowOf(heart.drawable).createdFromResId)
    }

    @Test
    fun aPickedPhotoIsComposedIntoTheTemplateAndSaved() {
        val preview = preview(demo)
        val gallery = File(App.buildFilePath(false, true, ".mp4")).parentFile!!
        val before = gallery.listFiles()!!.toSet()
        // The button opens a picture picker; the test answers it with a result instead of running
        // it.
        AppHost.tap(preview.findViewById<View>(R.id.btn))
        val picker = AppHost.nextStarted()!!
        val photo = File(app.cacheDir, "photo.png")
        photo.outputStream().use {
            // A 300×400 red PNG stands for the user's photo.
            Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        // The picked paths go in the "extra_result_selection_path" string-list extra.
        shadowOf(preview).receiveResult(picker, Activity.RESULT_OK,
            Intent().putStringArrayListExtra("extra_result_selection_path", arrayListOf(photo.path)))
        lateinit var next: Intent
        // Composing may take up to 60 s; the wait ends once the preview starts its next activity.
        assertTrue(AppHost.waitFor(60_000) { AppHost.nextStarted()?.also { next = it } != null })
        assertEquals(VideoPostSaveActivity::class.java.name, next.component!!.className)
        // The preview finishes itself when it hands over to the save screen.
        assertTrue(preview.isFinishing)
        val composed = next.getStringExtra("video_path")!!
        val video = tracks(composed).single()
        // The composed video is 540×960, whatever the photo's 300×400 size.
        assertEquals(540, video.getInteger(MediaFormat.KEY_WIDTH))
        assertEquals(960, video.getInteger(MediaFormat.KEY_HEIGHT))
        // Nothing reaches the gallery before the user saves; then one copy does.
        assertEquals(before, gallery.listFiles()!!.toSet())

        val save = AppHost.start(next)
        // The save screen's intent carries the picked photo's path as "imgList".
        assertEquals(listOf(photo.path), next.getStringArrayListExtra("imgList"))
        AppHost.tap(save.findViewById<View>(R.id.btn_save))
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        val copy = (gallery.listFiles()!!.toSet() - before).single()
        // The media scanner is told about exactly the one copied file.
        assertEquals(listOf(copy.path), ShadowMediaScannerConnection.getSavedPaths().toList())
    }
}
