package com.norsalor.camera

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.settings.CameraSettings
import app.settings.TokenManager
import app.settings.WaterManager
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.norsalor.camera.home.HomeActivity
import com.norsalor.camera.post.PhotoPosterEditActivity
import com.norsalor.camera.poster.ImagePV
import com.norsalor.camera.poster.PosterLayout
import com.norsalor.camera.poster.PosterNotSupportView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL
import kotlin.math.abs

/** Posters from a template and album photos, saved on the phone and to the cloud album. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp-xhdpi")
class PosterTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val base get() = AppHost.server().baseUrl()
    private val storage = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    @Before
    fun setUp() {
        AppHost.server()
        TokenManager.setToken("")
        CameraSettings.setSaveToAppAlbum(true)
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    @Test
    fun twoPhotoTemplateFilledWithPickedPhotosSavesAPosterOfTheTemplatesSize() {
        Gallery.ready()
        Gallery.images += listOf(image("red.png", Color.RED), image("blue.png", Color.BLUE))
        val editor = open(poster("p3"))
        val layout = editor.findViewById<PosterLayout>(R.id.postLayout)
        // The template's text comes in through populateGroup.
        assertTrue(AppHost.texts().contains("两件好物"))
        pick(editor, layout.getChildAt(0), 0)
        pick(editor, layout.getChildAt(1), 1)
        AppHost.screenshot("poster-picked")

        val gallery = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera")
        val before = gallery.listFiles()?.toSet() ?: emptySet()
        tap("保存")
        // Logged out with sync on, the editor asks first; the user keeps the poster on the phone.
        tap("仅保存到本地")
        assertTrue(AppHost.waitFor { editor.isFinishing })
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        val saved = (gallery.listFiles()!!.toSet() - before).single()
        val poster = BitmapFactory.decodeFile(saved.path)
        // The template's background is 720x960 px; the photos are 160x200dp (320x400 px), 20dp in
        // from the top-left and the bottom-right corner.
        assertEquals(720 to 960, poster.width to poster.height)
        assertColor(Color.RED, poster, 200, 240)
        assertColor(Color.RED, poster, 48, 48)
        assertColor(Color.BLUE, poster, 520, 720)
        assertColor(Color.BLUE, poster, 672, 912)
        // Background all around them: no selection frame or handles on the saved poster.
        for ((x, y) in listOf(30 to 240, 200 to 480, 520 to 510, 600 to 514, 690 to 720, 100 to 900)) {
            assertColor(BG, poster, x, y)
        }
    }

    @Test
    fun loggedInSaveGoesToTheCloudAlbumWithAConversionThatReopensThePoster() {
        val token = newUser()
        TokenManager.setToken(token)
        val editor = open(poster("p3"))
        assertTrue(AppHost.texts().contains("同步到小程序店铺"))
        tap("保存")
        assertTrue(AppHost.waitFor { editor.isFinishing })
        val uploaded = album(token).single()
        assertTrue(uploaded.get("path").asString.startsWith("$base/uploads/"))
        assertEquals(720 to 960, uploaded.get("width").asInt to uploaded.get("height").asInt)
        val bytes = URL(uploaded.get("path").asString).readBytes()
        assertEquals(720, BitmapFactory.decodeByteArray(bytes, 0, bytes.size).width)
        // The album's 拍同款 hands this conversion to the editor: it places the template's posters again.
        open(uploaded.get("conversion").asString)
    }

    @Test
    fun leavingUnsavedKeepsADraftThatHomeOffersAndReopensWhileExitDropsIt() {
        val first = Robolectric.buildActivity(PhotoPosterEditActivity::class.java, editIntent(poster("p3"))).setup()
        assertTrue(AppHost.waitFor { first.get().findViewById<PosterLayout>(R.id.postLayout).childCount == 2 })
        Gallery.ready()
        Gallery.images += image("red.png", Color.RED)
        pick(first.get(), first.get().findViewById<PosterLayout>(R.id.postLayout).getChildAt(0), 0)
        tap("文字")
        // The user leaves the app (home key) without saving.
        first.pause().stop()
        AppHost.start(Intent(app, HomeActivity::class.java))
        assertTrue(AppHost.waitFor { AppHost.findTop("有未保存的编辑") != null })
        // Home's first-run guide may cover it; the user closes the guide first.
        AppHost.findTop("我知道了")?.let { tap(it) }
        tap("继续编辑")
        val again = next(PhotoPosterEditActivity::class.java)
        val second = Robolectric.buildActivity(PhotoPosterEditActivity::class.java, again).setup()
        val layout = second.get().findViewById<PosterLayout>(R.id.postLayout)
        assertTrue(AppHost.waitFor { layout.childCount == 2 })
        assertTrue(AppHost.waitFor { texts(second.get().findViewById(R.id.waterCons)).containsAll(listOf("两件好物", "点击编辑文字")) })
        // The photo picked into the frame comes back too.
        val photo = (layout.getChildAt(0) as ViewGroup).getChildAt(0) as ImageView
        assertTrue(AppHost.waitFor { photo.drawable != null })
        assertColor(Color.RED, (photo.drawable as BitmapDrawable).bitmap, 10, 10)

        // The draft is offered once; leaving through 返回 and 退出 keeps no new one.
        second.get().onBackPressed()
        tap("退出")
        assertTrue(second.get().isFinishing)
        second.pause().stop().destroy()
        AppHost.start(Intent(app, HomeActivity::class.java))
        AppHost.waitFor(1_500) { false }
        assertNull(AppHost.findTop("有未保存的编辑"))
    }

    @Test
    fun tappingATemplateTextOnThePosterOpensItsEditor() {
        open(poster("p3"))
        assertNull(AppHost.findTop("完成"))
        tap("两件好物")
        assertNotNull(AppHost.findTop("完成"))
    }

    @Test
    fun stickerAndTextAreAddedAndPostersAreCopiedDeletedOrMarkedUnsupported() {
        val json = JsonParser.parseString(poster("p3")).asJsonObject
        json.getAsJsonArray("waters").add(JsonParser.parseString(
            "{\"id\":999,\"groupId\":3003,\"UUID\":\"3003-9\",\"locate\":1122,\"waterInfo\":\"{}\",\"isPoster\":true}"))
        val editor = open(json.toString(), posters = 3)
        val layout = editor.findViewById<PosterLayout>(R.id.postLayout)
        assertTrue(layout.getChildAt(2) is PosterNotSupportView)
        assertTrue(AppHost.texts().contains("暂不支持该元素"))

        tap("贴纸")
        val stickers = editor.findViewById<RecyclerView>(R.id.rv_list)
        assertTrue(AppHost.waitFor { stickers.findViewHolderForAdapterPosition(0) != null })
        tap(stickers.findViewHolderForAdapterPosition(0)!!.itemView)
        tap("关闭")
        assertTrue(AppHost.waitFor { layout.childCount == 4 })
        val sticker = layout.getChildAt(3) as ImagePV
        assertTrue(AppHost.waitFor { sticker.width > 0 })

        // The added sticker is selected; once touched its handles sit on its corners: the top-right
        // one copies it, the top-left one deletes.
        tap(sticker)
        val hit = Rect().also { sticker.getHitRect(it) }
        tapAt(layout, hit.right, hit.top)
        assertEquals(5, layout.childCount)
        val copy = layout.getChildAt(4)
        // The copy has its own bean, so a new image for one of them leaves the other.
        assertNotSame(sticker.waterBean, (copy as ImagePV).waterBean)
        Rect().also { copy.getHitRect(it) }.let { tapAt(layout, it.left, it.top) }
        assertEquals(4, layout.childCount)
        assertFalse(copy.isAttachedToWindow)

        // A text lies above the posters and lands where the sticker sat, so it comes last.
        tap("文字")
        assertTrue(texts(editor.findViewById(R.id.waterCons)).contains("点击编辑文字"))
        tap("完成")
    }

    @Test
    fun withoutStorageOrWithAVipTemplateOrABrokenBackgroundNothingIsSaved() {
        // Storage refused: the editor explains and loads nothing; allowed later, it loads.
        shadowOf(app).denyPermissions(*storage)
        val editor = AppHost.start(editIntent(poster("p3"))) as PhotoPosterEditActivity
        val layout = editor.findViewById<PosterLayout>(R.id.postLayout)
        assertEquals(7, shadowOf(editor).lastRequestedPermission.requestCode)
        editor.onRequestPermissionsResult(7, storage, intArrayOf(PackageManager.PERMISSION_DENIED))
        AppHost.waitFor(300) { false }
        assertTrue(AppHost.texts().contains("权限申请"))
        tap("取消")
        assertEquals("未授予【存储权限】，无法编辑海报", ShadowToast.getTextOfLatestToast())
        assertEquals(0, layout.childCount)
        shadowOf(app).grantPermissions(*storage)
        editor.onRequestPermissionsResult(7, storage, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertTrue(AppHost.waitFor { layout.childCount == 2 })

        // A VIP template is not saved for a user who is not VIP.
        val vip = JsonParser.parseString(poster("p3")).asJsonObject.apply { addProperty("isVip", true) }
        val vipEditor = open(vip.toString())
        // Saving only on the phone still meets the VIP check.
        tap("保存")
        tap("仅保存到本地")
        assertTrue(AppHost.texts().contains("开通会员"))
        assertFalse(vipEditor.isFinishing)

        // A background that does not load closes the editor.
        val broken = JsonParser.parseString(poster("p3")).asJsonObject.apply { addProperty("posterBg", "$base/files/images/none.png") }
        val brokenEditor = AppHost.start(editIntent(broken.toString()))
        assertTrue(AppHost.waitFor { brokenEditor.isFinishing })
        assertEquals("加载失败，请重试", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun leavingWithoutStorageKeepsTheWatermarkLastUsedOnTheCamera() {
        // The camera has a watermark in use; the editor is refused storage and left.
        WaterManager.setLastUsedWaterGroup(WaterManager.createTextGroup())
        shadowOf(app).denyPermissions(*storage)
        val editor = Robolectric.buildActivity(PhotoPosterEditActivity::class.java, editIntent(poster("p3"))).setup()
        editor.get().onRequestPermissionsResult(7, storage, intArrayOf(PackageManager.PERMISSION_DENIED))
        AppHost.waitFor(300) { false }
        tap("取消")
        editor.get().onBackPressed()
        tap("退出")
        editor.pause().stop().destroy()
        assertEquals(1001L, WaterManager.getLastUsedWaterGroup()?.id)
    }

    // ---- helpers ----

    private companion object {
        /** poster_bg_3.png's colour. */
        val BG = Color.rgb(0xF3, 0xE3, 0xC3)
    }

    private fun image(name: String, color: Int): File {
        val bitmap = Bitmap.createBitmap(400, 500, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        return File(app.cacheDir, name).apply { outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }
    }

    private fun assertColor(expected: Int, bitmap: Bitmap, x: Int, y: Int) {
        val actual = bitmap.getPixel(x, y)
        val close = listOf(16, 8, 0).all { abs((expected shr it and 0xFF) - (actual shr it and 0xFF)) <= 16 }
        assertTrue("(%d,%d) is #%08X, not #%08X".format(x, y, actual, expected), close)
    }

    /** The poster template's json, as Home gets it from the stand-in. */
    private fun poster(id: String): String = AppHost.api("GET", "poster/$id", null).getAsJsonObject("data").get("ext_json").asString

    /** A new user of the stand-in, signed up by mobile; returns its token. */
    private fun newUser(): String {
        val mobile = "137" + (System.nanoTime() % 100_000_000).toString().padStart(8, '0')
        AppHost.api("POST", "user/sms_code", null, "{\"mobile\":\"$mobile\"}")
        val code = AppHost.server().lastSmsCode(mobile)
        return AppHost.api("POST", "user/mobile", null, "{\"mobile\":\"$mobile\",\"sms_code\":\"$code\"}")
            .getAsJsonObject("data").get("token").asString
    }

    private fun album(token: String): List<JsonObject> =
        AppHost.api("GET", "album/pictures?size=100", token).getAsJsonArray("data").map { it.asJsonObject }

    private fun editIntent(json: String) = Intent(app, PhotoPosterEditActivity::class.java).putExtra("json", json)

    /** Opens the editor as Home does and waits for the template's [posters] to be placed. */
    private fun open(json: String, posters: Int = 2): PhotoPosterEditActivity {
        val editor = AppHost.start(editIntent(json)) as PhotoPosterEditActivity
        val layout = editor.findViewById<PosterLayout>(R.id.postLayout)
        assertTrue(AppHost.waitFor { layout.childCount == posters })
        return editor
    }

    /** The next started activity of [type]; others started before it are skipped. */
    private fun next(type: Class<*>) = AppHost.awaitStarted { it.component?.className == type.name }

    private fun texts(view: View): List<String> = when (view) {
        is android.widget.TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Selects the photo, taps its upload mark, picks gallery image [index] and confirms the crop. */
    private fun pick(editor: FragmentActivity, photo: View, index: Int) {
        tap(photo)
        tap(photo)
        val dialog = editor.supportFragmentManager.findFragmentByTag("123")!!
        val grid = dialog.requireView().findViewById<RecyclerView>(R.id.recyclerview)
        assertTrue(AppHost.waitFor { grid.findViewHolderForAdapterPosition(index) != null })
        tap(grid.findViewHolderForAdapterPosition(index)!!.itemView)
        AppHost.waitFor(1_000) { false }
        tap("完成")
        AppHost.waitFor(1_000) { false }
    }

    private fun tap(text: String) = tap(AppHost.findTop(text) ?: error("no visible \"$text\" among ${AppHost.texts()}"))

    /** A finger tap at ([x], [y]) of [layout]. */
    private fun tapAt(layout: View, x: Int, y: Int) {
        val at = IntArray(2).also { layout.getLocationInWindow(it) }
        touch(layout.rootView, at[0] + x.toFloat(), at[1] + y.toFloat())
    }

    /** A finger tap on the middle of [view]. */
    private fun tap(view: View) {
        AppHost.waitFor(100) { false }
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        touch(view.rootView, at[0] + view.width / 2f, at[1] + view.height / 2f)
    }

    private fun touch(root: View, x: Float, y: Float) {
        val down = SystemClock.uptimeMillis()
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0)
            root.dispatchTouchEvent(event)
            event.recycle()
        }
        AppHost.waitFor(200) { false }
    }
}
