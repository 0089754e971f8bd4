/*
 * Covers the camera from shutter to saved file: the after-photo screen, the JPEG written under
 * DCIM/Camera and what is drawn on it, and the VIP and login rules around saving. shoot taps the
 * shutter, takes the for-result request the camera made and builds AfterTakePhotoActivity from its
 * Intent. backToCamera then hands that screen's result back to the camera, so tests that keep
 * using the camera call the two in that order. Pixel checks count pixels that differ from
 * PICTURE_COLOR, the colour the unmarked picture is expected to have, so anything drawn over the
 * photo shows up as marked. VIP accounts are made over the server's HTTP endpoints before the
 * camera opens.
 */
package com.norsalor.camera

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.net.api.ApiManager
import app.settings.AppConfigStore
import app.settings.TokenManager
import app.settings.UserManager
import com.google.gson.JsonParser
import com.norsalor.camera.activity.AfterTakePhotoActivity
import com.norsalor.camera.main.MainActivity
import com.norsalor.camera.watermask.WatermarkViewGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaScannerConnection
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlin.math.abs

/** The shutter, the VIP gate, the photo file and the after-photo screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class TakePhotoTest {
    /**
     * Every test starts from CameraUser.appStarted(), before any camera is opened.
     */
    @Before
    fun setUp() = CameraUser.appStarted()

    /**
     * listFiles() gives null while the Camera folder does not exist yet, and that null becomes an
     * empty list.
     */
    private fun photos(): List<File> =
        File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").listFiles()?.toList() ?: emptyList()

    /** Taps the shutter and opens the after-photo screen that the camera asks for. */
    private fun shoot(camera: MainActivity): ActivityController<AfterTakePhotoActivity> {
        CameraUser.tap(camera.findViewById<View>(R.id.recordBtn))
        // Waits with peek, which leaves the request in place. The next line then takes and removes
        // it, and the camera must have used request code 18.
        AppHost.waitFor { shadowOf(camera).peekNextStartedActivityForResult() != null }
        val started = shadowOf(camera).nextStartedActivityForResult
        assertEquals(18, started.requestCode)
        // Returns the controller rather than the activity, so a test can still recreate the
        // screen.
        return Robolectric.buildActivity(AfterTakePhotoActivity::class.java, started.intent).setup()
    }

    /** The after-photo screen's result, handed back to the camera. */
    private fun backToCamera(camera: MainActivity, after: Activity) {
        val shadow = shadowOf(after)
        // Passes the after-photo screen's result code and Intent to the camera as if that screen
        // had closed. Idling the main looper then runs whatever the camera posts in response,
        // before the test looks at it.
        shadowOf(camera).receiveResult(Intent(camera, AfterTakePhotoActivity::class.java), shadow.resultCode, shadow.resultIntent)
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    /**
     * Depth-first search for the first TextView whose text equals the given text exactly. A view
     * of any other kind yields null.
     */
    private fun findIn(view: View, text: String): View? = when (view) {
        is TextView -> view.takeIf { it.text.toString() == text }
        is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findIn(view.getChildAt(it), text) }
        else -> null
    }

    /**
     * A pixel counts as picture when its red, green and blue differences from PICTURE_COLOR add up
     * to less than 30. For example, a pixel off by 10 in each channel sums to exactly 30, so it
     * counts as marked.
     */
    private fun isPicture(pixel: Int) = with(CameraStandIn) {
        abs(Color.red(pixel) - Color.red(PICTURE_COLOR)) + abs(Color.green(pixel) - Color.green(PICTURE_COLOR)) +
            abs(Color.blue(pixel) - Color.blue(PICTURE_COLOR)) < 30
    }

    /**
     * Counts the non-picture pixels inside area, with the right and bottom edges excluded. An
     * empty Rect gives 0.
     */
    private fun marked(bitmap: android.graphics.Bitmap, area: Rect): Int {
        var n = 0
        for (y in area.top until area.bottom) for (x in area.left until area.right) if (!isPicture(bitmap.getPixel(x, y))) n++
        return n
    }

    /** A fresh WeChat account of the stand-in, made VIP, logged in and its user info loaded. */
    private fun vipUser() {
        val conn = URL("${AppHost.server().baseUrl()}/login/wechat").openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.setRequestProperty("Content-Type", "application/json")
        // A unionid made unique with System.nanoTime() gives each call a new account. The token is
        // then read from data.token in the JSON reply.
        conn.outputStream.use { it.write("{\"unionid\":\"camera-vip-${System.nanoTime()}\"}".toByteArray()) }
        val token = JsonParser.parseString(conn.inputStream.reader().readText()).asJsonObject["data"].asJsonObject["token"].asString
        // makeVip must report success before the token is stored for the app.
        assertTrue(AppHost.server().makeVip(token))
        TokenManager.setToken(token)
        var loaded = false
        ApiManager.fetchUserInfo { loaded = true }
        // Waiting until the callback sets loaded makes sure the user info, and with it isVip(),
        // reflects the server.
        AppHost.waitFor { loaded }
        assertTrue(UserManager.isVip())
    }

    @Test
    fun aPhotoWithATextTemplateIsSavedWithTheWatermarkAndTheAppMark() {
        val camera = CameraUser.openCamera("105").get()
        val after = shoot(camera).get()
        val group = after.findViewById<WatermarkViewGroup>(R.id.waterCons)
        // The template's text is awaited inside the watermark group, and its view is kept so the
        // watermark can be located on the saved photo.
        AppHost.waitFor { findIn(group, "好看不贵 闭眼入") != null }
        val text = findIn(group, "好看不贵 闭眼入")!!
        CameraUser.tap("保存")
        // Saving first asks where to save. Choosing the local-only option lets the screen finish.
        AppHost.waitFor { AppHost.find("仅保存到本地") != null }
        CameraUser.tap("仅保存到本地")
        AppHost.waitFor { after.isFinishing }

        // single() also asserts that exactly one file was written.
        val photo = photos().single()
        assertTrue(photo.name.endsWith(".jpg"))
        // The photo's path must have been handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(photo.path))
        val bitmap = BitmapFactory.decodeFile(photo.path)
        // Upright and cut to the 3:4 preview. The still's own size follows the ratio that the camera
        // opened with, and the camera may open before the preview takes 3:4.
        assertEquals(3f / 4, bitmap.width.toFloat() / bitmap.height, 0.001f)
        // The watermark's place on screen, scaled to the photo, is drawn over; the rest of the top is the picture.
        val scale = bitmap.width.toFloat() / group.width
        val at = IntArray(2).also { text.getLocationInWindow(it) }
        val origin = IntArray(2).also { group.getLocationInWindow(it) }
        // Window positions minus the group's origin give the text's offset inside the group. For
        // example, an offset of (40, 100) and a 300 by 60 text at scale 1.5 give Rect(60, 150,
        // 510, 240).
        val area = Rect(((at[0] - origin[0]) * scale).toInt(), ((at[1] - origin[1]) * scale).toInt(),
            ((at[0] - origin[0] + text.width) * scale).toInt(), ((at[1] - origin[1] + text.height) * scale).toInt())
        // More than a twentieth of the rectangle must be drawn over. For the 450 by 90 example,
        // that means more than 2025 pixels.
        assertTrue(marked(bitmap, area) > area.width() * area.height() / 20)
        assertEquals(0, marked(bitmap, Rect(0, 0, bitmap.width, bitmap.height / 2)))
        // The app's own mark, bottom right, for a user who is not VIP.
        assertTrue(marked(bitmap, Rect(bitmap.width * 9 / 10, bitmap.height * 97 / 100, bitmap.width, bitmap.height)) > 100)

        assertEquals(Activity.RESULT_OK, shadowOf(after).resultCode)
        // With a default of false, this passes only when the extra is present and true.
        assertTrue(shadowOf(after).resultIntent.getBooleanExtra("login_dialog_shown", false))
        backToCamera(camera, after)
        // Back on the camera, the bottom photo bar shows and no login prompt is up.
        assertEquals(View.VISIBLE, camera.findViewById<View>(R.id.ll_bottom_photo).visibility)
        assertNull(AppHost.find("登录后继续保存"))
    }

    @Test
    fun withAutoSaveOnTheAfterPhotoScreenSavesByItself() {
        val camera = CameraUser.openCamera("105").get()
        CameraUser.tap(camera.findViewById<View>(R.id.tiv_camera_more_setting))
        // This option from the more-settings panel is the auto-save switch named in the test.
        CameraUser.tap("自动保存")
        val after = shoot(camera).get()
        // No tap on 保存: the save path asks its login question by itself.
        assertTrue(AppHost.waitFor { AppHost.find("仅保存到本地") != null })
        CameraUser.tap("仅保存到本地")
        AppHost.waitFor { after.isFinishing }
        val bitmap = BitmapFactory.decodeFile(photos().single().path)
        // For a 1080 by 1440 photo, this checks rows 720 through 1295 across the full width.
        assertTrue(marked(bitmap, Rect(0, bitmap.height / 2, bitmap.width, bitmap.height * 9 / 10)) > 1000) // the template's text
    }

    @Test
    fun theAfterPhotoScreenKeepsThePhotoWhenRecreated() {
        val camera = CameraUser.openCamera("105").get()
        // recreate() destroys and rebuilds the after-photo screen before it is used, and saving
        // must still write one photo.
        val after = shoot(camera).recreate().get()
        CameraUser.tap(after.findViewById<View>(R.id.iv_check)) // no sync to the shop: no login asked
        CameraUser.tap(after.findViewById<View>(R.id.btn_save))
        AppHost.waitFor { after.isFinishing }
        assertEquals(1, photos().size)
    }

    @Test
    fun theCountdownShootsWhenItEnds() {
        val camera = CameraUser.openCamera("105").get()
        CameraUser.tap(camera.findViewById<View>(R.id.tiv_camera_more_setting))
        CameraUser.tap("延时拍摄")
        CameraUser.tap(camera.findViewById<View>(R.id.recordBtn))
        // The countdown starts at 3 on the tap. After 2000 ms it shows 1 and nothing has been
        // started. After 1000 ms more, 3000 in all, the after-photo screen is requested.
        assertEquals("3", (AppHost.find("3") as TextView).text)
        CameraUser.advance(2000)
        assertNotNull(AppHost.find("1"))
        assertNull(shadowOf(camera).peekNextStartedActivityForResult())
        CameraUser.advance(1000)
        AppHost.waitFor { shadowOf(camera).peekNextStartedActivityForResult() != null }
        assertEquals(AfterTakePhotoActivity::class.java.name, shadowOf(camera).nextStartedActivityForResult.intent.component!!.className)
    }

    @Test
    fun aVipTemplateWithoutVipShowsTheVipHintAndTakesNothing() {
        val camera = CameraUser.openCamera("104").get()
        CameraUser.tap(camera.findViewById<View>(R.id.recordBtn))
        // Waits the full 2 s, so a late shot or a late screen start would still show up below.
        AppHost.waitFor(2_000) { false }
        assertNotNull(AppHost.find("专享高级模版"))
        assertNull(shadowOf(camera).peekNextStartedActivityForResult())
        assertTrue(photos().isEmpty())
    }

    @Test
    fun aVipUsersPhotoGoesToTheCloudAlbumWithoutTheAppMark() {
        // The VIP account must be in place before the camera opens.
        vipUser()
        val camera = CameraUser.openCamera("104").get()
        val after = shoot(camera).get()
        assertEquals("同步到小程序店铺", (after.findViewById<TextView>(R.id.tv_synchronize)).text)
        CameraUser.tap("保存")
        AppHost.waitFor { after.isFinishing }
        // For a VIP user, saving skips the local-only question.
        assertNull(AppHost.find("仅保存到本地"))
        val bitmap = BitmapFactory.decodeFile(photos().single().path)
        // The bottom-right corner where the app's mark goes must be fully picture.
        assertEquals(0, marked(bitmap, Rect(bitmap.width * 9 / 10, bitmap.height * 97 / 100, bitmap.width, bitmap.height)))

        // The album entry is made, then the watermarked photo uploaded into it.
        fun album() = (URL("${AppHost.server().baseUrl()}/album/pictures?size=5").openConnection() as HttpURLConnection).apply {
            setRequestProperty("Authorization", TokenManager.getAuthHeader())
        }.inputStream.reader().readText()
        AppHost.waitFor { album().contains("/uploads/") }
        assertTrue(album().contains("会员专享 品质之选"))
    }

    @Test
    fun discardingAsksFirstAndWritesNothing() {
        val camera = CameraUser.openCamera("105").get()
        val after = shoot(camera).get()
        CameraUser.tap(after.findViewById<View>(R.id.iv_back))
        assertNotNull(AppHost.find("返回将丢失编辑的内容"))
        // The negative button keeps the screen open. After the pause, the positive button below
        // discards the photo and finishes the screen.
        CameraUser.tap(after.saveDialog!!.getButton(AlertDialog.BUTTON_NEGATIVE))
        assertFalse(after.isFinishing)
        Thread.sleep(850) // the back button ignores taps within 800 ms of the last
        CameraUser.tap(after.findViewById<View>(R.id.iv_back))
        CameraUser.tap(after.saveDialog!!.getButton(AlertDialog.BUTTON_POSITIVE))
        assertTrue(after.isFinishing)
        // Waits a full second, so a late write would still be caught.
        AppHost.waitFor(1_000) { false }
        assertTrue(photos().isEmpty())
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty())
    }

    @Test
    fun aSecondPhotoIsTakenAfterTheFirstIsDiscarded() {
        val camera = CameraUser.openCamera("105").get()
        val first = shoot(camera).get()
        CameraUser.tap(first.findViewById<View>(R.id.iv_back))
        CameraUser.tap(first.saveDialog!!.getButton(AlertDialog.BUTTON_POSITIVE))
        // The discarded screen's result goes back to the camera before the second shot, so the
        // camera is ready to take another.
        backToCamera(camera, first)
        Thread.sleep(850) // the shutter ignores taps within 800 ms of the last
        assertFalse(shoot(camera).get().isFinishing)
    }

    @Test
    fun theSecondSaveWithoutLoginAsksToLogInBackOnTheCamera() {
        AppConfigStore.setWithoutLoginSavePic() // one photo saved before
        val camera = CameraUser.openCamera("105").get()
        val after = shoot(camera).get()
        CameraUser.tap(after.findViewById<View>(R.id.iv_check)) // no sync to the shop: no login asked
        CameraUser.tap("保存")
        AppHost.waitFor { after.isFinishing }
        assertNull(AppHost.find("仅保存到本地"))
        assertEquals(1, photos().size)
        // With a default of true, this passes only when the extra is present and false.
        assertFalse(shadowOf(after).resultIntent.getBooleanExtra("login_dialog_shown", true))
        backToCamera(camera, after)
        // The login prompt appears on the camera only after the result arrives. Declining it
        // closes the prompt.
        AppHost.waitFor { AppHost.find("登录后继续保存") != null }
        CameraUser.tap("暂不登录")
        assertNull(AppHost.find("登录后继续保存"))
    }
}
