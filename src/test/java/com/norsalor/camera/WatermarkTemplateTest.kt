package com.norsalor.camera

import android.Manifest
import android.app.ActivityManager
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ConfigurationInfo
import android.graphics.Rect
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.db.SqlHelp
import app.settings.AppConfigStore
import app.settings.TokenManager
import app.settings.UserManager
import app.settings.WaterManager
import com.google.gson.Gson
import com.norsalor.camera.activity.DaMaiWebActivity
import com.norsalor.camera.database.Water
import com.norsalor.camera.database.WaterGroup
import com.norsalor.camera.main.MainActivity
import com.norsalor.camera.watermask.WatermarkDialog
import com.norsalor.camera.watermask.WatermarkViewGroup
import com.norsalor.camera.watermask.view.DragView
import com.norsalor.camera.watermask.view.WaterNotSupportView
import com.norsalor.camera.watermask.view.WmCuteDV
import com.norsalor.camera.watermask.view.WmFlowerTextDV
import com.norsalor.camera.watermask.view.WmShopInfoDV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

/**
 * The camera screen's watermark layer as a user reaches it: the start page fetches the config
 * from the API stand-in, Home opens the camera with its intent, the watermark dialog and the
 * preview do the rest. Shared by the watermark tests.
 */
internal object CameraWatermarks {
    private val app get() = RuntimeEnvironment.getApplication()

    private var started = false

    /** State that outlives one test in a JVM (Kotlin objects), set back to a fresh install's. */
    fun reset() {
        started = false
        AppHost.server()
        // App.onCreate may have asked the stand-in for an earlier test's user: drop that answer.
        TokenManager.setToken("")
        AppHost.settle()
        UserManager.clear()
        WaterManager.clearSelection()
        WaterManager.setRatio(0)
        WaterManager.setForceFixed(false)
        WatermarkDialog.selection.reset()
    }

    /** The start page, once a test: it fetches the config from the stand-in and goes Home. */
    fun start() {
        if (started) return
        started = true
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        shadowOf(app.getSystemService(ActivityManager::class.java))
            .setDeviceConfigurationInfo(ConfigurationInfo().apply { reqGlEsVersion = 0x20000 })
        AppConfigStore.setFirstUse(false)
        AppHost.launch()
        assertTrue("the start page went on to Home", AppHost.waitFor { AppHost.nextStarted() != null })
    }

    /**
     * The camera screen as Home opens it: "拍照" sends an empty json, "水印模板" type -1, and a
     * camera template its group json with type 1. The start page runs first, for the config.
     */
    fun open(json: String = "", type: Int = -111): MainActivity {
        start()
        val camera = Intent(app, MainActivity::class.java).putExtra("type", type).putExtra("json", json)
        return (AppHost.start(camera) as MainActivity).also { AppHost.waitFor(500) { false } }
    }

    /** One of the config's watermark groups (from the stand-in), as Home hands it over. */
    fun group(id: Long): String {
        start()
        return Gson().toJson(AppConfigStore.getWaterGroupTags().flatMap { it.items }.first { it.id == id })
    }

    fun preview(camera: MainActivity): WatermarkViewGroup = camera.findViewById(R.id.waterCons)

    fun marks(camera: MainActivity): List<DragView> =
        preview(camera).let { p -> (0 until p.childCount).map { p.getChildAt(it) }.filterIsInstance<DragView>() }

    inline fun <reified T : DragView> mark(camera: MainActivity): T = marks(camera).filterIsInstance<T>().single()

    /** The topmost visible view with [id] (the last popup shown wins). */
    fun top(id: Int): View? {
        val found = ArrayList<View>()
        fun walk(v: View) {
            if (!v.isShown) return
            if (v.id == id) found.add(v)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        AppHost.roots().forEach { walk(it) }
        return found.lastOrNull()
    }

    fun text(view: View, id: Int): String = view.findViewById<TextView>(id).text.toString()

    /** A user's pause between taps: the app's buttons drop a tap within 800 ms of the last. */
    fun pause() = Thread.sleep(850)

    /** A tap on the part of [view] that shows (a list item may be partly scrolled out). */
    fun tapVisible(view: View) {
        val shown = Rect()
        assertTrue(view.getGlobalVisibleRect(shown))
        val down = SystemClock.uptimeMillis()
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, shown.exactCenterX(), shown.exactCenterY(), 0)
            view.rootView.dispatchTouchEvent(event)
            event.recycle()
        }
        AppHost.waitFor(100) { false }
    }

    /** A finger put on [view], moved by dx/dy over a good half second, and lifted. */
    fun drag(view: View, dx: Float, dy: Float) {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val x = at[0] + view.width / 2f
        val y = at[1] + view.height / 2f
        val down = SystemClock.uptimeMillis()
        fun send(action: Int, ex: Float, ey: Float) {
            val event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, ex, ey, 0)
            view.rootView.dispatchTouchEvent(event)
            event.recycle()
            AppHost.waitFor(150) { false }
        }
        send(MotionEvent.ACTION_DOWN, x, y)
        for (step in 1..4) send(MotionEvent.ACTION_MOVE, x + dx * step / 4, y + dy * step / 4)
        send(MotionEvent.ACTION_UP, x + dx, y + dy)
    }

    /** The groups the database holds, read as the app reads them at start. */
    fun stored(id: Long): WaterGroup? = SqlHelp.loadWaterGroups()?.firstOrNull { it.id == id }
}

/** Watermark templates on the camera preview. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class WatermarkTemplateTest {
    private val wm = CameraWatermarks

    @Before
    fun fresh() = wm.reset()

    @Test
    fun aTemplateChosenInTheDialogGoesOnThePreviewAndIsKept() {
        val camera = wm.open(json = "only_open", type = -1)
        // Home's "水印模板" opens the dialog: recent first, then the config's tags.
        assertNotNull(AppHost.find("最近"))
        AppHost.tap("上新")
        AppHost.tap("今日上新")
        AppHost.waitFor(500) { false }
        assertEquals("纯棉休闲衬衫", wm.text(wm.mark<WmShopInfoDV>(camera), R.id.tvName))
        assertEquals("今日上新 限量发售", wm.text(wm.mark<WmFlowerTextDV>(camera), R.id.flowerTv))
        // Kept as the last used group, which the app reads back at its next start.
        WaterManager.loadState()
        assertEquals(2001L, WaterManager.getLastUsedWaterGroup()!!.id)
    }

    @Test
    fun aDraggedWatermarkKeepsItsPlaceAndItsGroupIsListedUnderRecent() {
        val camera = wm.open(json = wm.group(2003), type = 1)
        val cute = wm.mark<WmCuteDV>(camera)
        val (left, top) = cute.left to cute.top
        wm.drag(cute, -40f, -60f)
        assertTrue(cute.left < left && cute.top < top)
        val saved = wm.stored(2003)!!.waters.single { it.id == 11L }.toBaseWaterBean()
        assertEquals(cute.left to cute.top, saved.l to saved.t)

        // At the next start the group comes back from the database at the dragged place.
        camera.finish()
        WaterManager.loadState()
        val again = wm.open()
        assertEquals(cute.left to cute.top, wm.mark<WmCuteDV>(again).let { it.left to it.top })
        again.findViewById<View>(R.id.cameraWaterLL).performClick()
        AppHost.waitFor(300) { false }
        AppHost.tap("最近")
        assertTrue(AppHost.waitFor { AppHost.find("日期标签") != null })
    }

    @Test
    fun moreTemplatesComeFromTheServerAndActByCategory() {
        val camera = wm.open(json = "only_open", type = -1)
        AppHost.tap("上新")
        AppHost.tap("更多模版")
        // The server's templates of its first tag: camera templates, a moments text and a web page.
        lateinit var list: RecyclerView
        assertTrue(AppHost.waitFor { wm.top(R.id.rv_list)?.let { list = it as RecyclerView; list.adapter!!.itemCount >= 5 } == true })
        // A template's card, scrolled into the list's view and tapped where it shows.
        fun tapCard(position: Int) {
            list.scrollToPosition(position)
            assertTrue(AppHost.waitFor { list.findViewHolderForAdapterPosition(position) != null })
            wm.tapVisible(list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(R.id.cv_wrap))
        }
        // 3: the moments text goes to the clipboard.
        tapCard(3)
        val clipboard = camera.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("今日上新！纯棉休闲衬衫，三色可选，到店试穿有惊喜～", clipboard.primaryClip!!.getItemAt(0).text)
        // 4: the web page opens.
        tapCard(4)
        val web = AppHost.nextStarted()!!
        assertEquals(DaMaiWebActivity::class.java.name, web.component!!.className)
        assertEquals("${AppHost.server().baseUrl()}/page/guide", web.getStringExtra("web_url"))
        // 1: the template's group goes on the preview and the dialog closes.
        tapCard(0)
        AppHost.waitFor(500) { false }
        assertNull(wm.top(R.id.rv_list))
        assertEquals(2001L, WaterManager.getLastUsedWaterGroup()!!.id)
        assertEquals(2, wm.marks(camera).size)
    }

    @Test
    fun anUnknownTypeShowsTheNotSupportedMarkWhichATapRemoves() {
        val group = WaterGroup(3001, "新版本水印", waters = mutableListOf(Water(999, 3001, "{\"id\":999}", "3001-1")))
        val camera = wm.open(json = Gson().toJson(group), type = 1)
        val mark = wm.mark<WaterNotSupportView>(camera)
        assertNotNull(AppHost.find("暂不支持该水印，点击移除"))
        AppHost.tap(mark)
        AppHost.waitFor(300) { false }
        assertEquals(0, wm.preview(camera).childCount)
    }

    @Test
    fun theModeSwitchRecoloursTheMarksAndIsStored() {
        val camera = wm.open(json = wm.group(2001), type = 1)
        val shop = wm.mark<WmShopInfoDV>(camera)
        val light = shop.findViewById<TextView>(R.id.tvName).currentTextColor
        AppHost.tap("浅色模式")
        assertNotNull(AppHost.find("深色模式"))
        assertNotEquals(light, shop.findViewById<TextView>(R.id.tvName).currentTextColor)
        assertTrue(wm.stored(2001)!!.isDarkMode)
        // Groups without the switch get no mode toggle.
        camera.watermarkVM.applyWaterGroup(Gson().fromJson(wm.group(2003), WaterGroup::class.java))
        AppHost.waitFor(300) { false }
        assertNull(AppHost.find("深色模式"))
    }

    @Test
    fun turningThePhoneRotatesTheMarksUnlessTheGroupIsFixed() {
        val sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager::class.java)
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        shadowOf(sensors).addSensor(accelerometer)
        fun tilt(x: Float, y: Float) {
            shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(x, y, 0f)).setTimestamp(SystemClock.elapsedRealtimeNanos()).build())
            AppHost.waitFor(200) { false }
        }
        val camera = wm.open(json = wm.group(2003), type = 1)
        val preview = wm.preview(camera)
        // Turned on its side: the marks follow (CameraScreenTest covers the turning itself).
        tilt(9.8f, 0f)
        assertEquals(90f, preview.rotation)

        // A fixed group turns the marks back upright and keeps them so.
        camera.watermarkVM.applyWaterGroup(Gson().fromJson(wm.group(2003), WaterGroup::class.java).apply { isFixed = true })
        AppHost.waitFor(300) { false }
        assertEquals(0f, preview.rotation)
        tilt(9.8f, 0f)
        assertEquals(0f, preview.rotation)
    }
}
