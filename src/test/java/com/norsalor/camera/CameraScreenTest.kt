/*
 * Drives the camera screen (MainActivity) under Robolectric the way a user would. Before each
 * test, CameraUser resets the shared stores and settings, loads the served config and filters, and
 * opens the camera either plainly or with a template's ext_json, waiting until the camera loader
 * reports state 0. Touch events go to each view's root window, so the app's own hit testing picks
 * the receiver. Time advances by idling the main looper, plus short real-time waits so that work
 * posted from the camera thread lands. Each test then checks the preview size, the loader's
 * fields, the watermark group and WaterManager, or the next activity started.
 */
package com.norsalor.camera

import android.content.Intent
import android.graphics.Color
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.net.api.ApiManager
import app.settings.AppConfigStore
import app.settings.CameraSettings
import app.settings.CameraState
import app.settings.FilterStore
import app.settings.TokenManager
import app.settings.WaterManager
import com.google.gson.JsonParser
import com.norsalor.camera.activity.CameraSettingActivity
import com.norsalor.camera.home.HomeActivity
import com.norsalor.camera.home.HomeListAdapter
import com.norsalor.camera.main.MainActivity
import com.norsalor.camera.render.GPUImagePreview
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.SensorEventBuilder
import java.net.URL
import java.time.Duration

/** What the camera tests do as a user would, on the app as its start page leaves it. */
internal object CameraUser {
    /**
     * The API and camera stand-ins, the served config and the filters loaded (as StartPage does),
     * nobody logged in, and the in-memory camera settings at their launch values.
     */
    fun appStarted() {
        // The server has to be up before getConfig below can be answered.
        AppHost.server()
        CameraStandIn.install()
        AppConfigStore.setFirstUse(false)
        // Each store and setting is written explicitly so that a test does not inherit what an
        // earlier test changed, such as flashMode 2.
        TokenManager.setToken("")
        CameraSettings.flashMode = 0
        CameraSettings.delaySeconds = 0
        CameraSettings.captureMode = 0
        CameraState.reset()
        WaterManager.setRatio(0)
        WaterManager.setForceFixed(false)
        var loaded = false
        // Filters load only after the config has answered; waitFor pumps the main looper so this
        // callback can run.
        ApiManager.getConfig { FilterStore.loadFilters(); loaded = true }
        AppHost.waitFor { loaded }
    }

    /** The ext_json of a template that the stand-in lists on Home. */
    fun template(id: String): String {
        // Pages through /home/list from page 1; an empty page before the id is found fails the
        // check instead of looping for ever.
        var page = 1
        while (true) {
            val url = URL("${AppHost.server().baseUrl()}/home/list?last_id=0&page=$page")
            val list = JsonParser.parseString(url.readText()).asJsonObject["data"].asJsonObject["list"].asJsonArray
            check(list.size() > 0) { "no template $id" }
            list.map { it.asJsonObject }.firstOrNull { it["template_id"].asString == id }
                ?.let { return it["ext_json"].asString }
            page++
        }
    }

    /** Opens the camera as Home does for a template (type = its category 1, json = its ext_json). */
    fun openCamera(templateId: String? = null): ActivityController<MainActivity> {
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        // Without a templateId the intent carries no extras; the first-open test relies on this to
        // get the shop watermark.
        if (templateId != null) intent.putExtra("type", 1).putExtra("json", template(templateId))
        return open(intent)
    }

    fun open(intent: Intent): ActivityController<MainActivity> {
        // setup takes the activity through create, start, resume and making it visible.
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        // State 0 is treated throughout these tests as the camera being open.
        AppHost.waitFor { controller.get().gpuImagePreview.camera2Loader?.getState() == 0 }
        return controller
    }

    /** A finger down and up on the middle of the visible part of [view], once showing animations have run. */
    fun tap(view: View) {
        // 300 ms of looper time lets showing animations finish so the view reaches its final
        // place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        val visible = android.graphics.Rect()
        // Fails instead of tapping when no part of the view is visible.
        check(view.getGlobalVisibleRect(visible)) { "$view is not on screen" }
        val t = SystemClock.uptimeMillis()
        val root = view.rootView
        // Down and up at the same point, 40 ms apart, are sent to the root, so whichever view the
        // window's hit testing chooses receives them.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, visible.exactCenterX(), visible.exactCenterY(), 0))
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, visible.exactCenterX(), visible.exactCenterY(), 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun tap(text: String) = tap(AppHost.find(text) ?: error("no visible \"$text\" among ${AppHost.texts()}"))

    /** Lets [ms] of time pass on the main thread, then runs what the camera thread posted. */
    fun advance(ms: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        // A done that is always false just pumps the main looper for 200 ms of real time and then
        // idles it.
        AppHost.waitFor(200) { false }
    }

    /** The next screen the app starts, waiting for the camera thread to hand over. */
    fun nextScreen(timeoutMs: Long = 10_000): Intent? {
        var next: Intent? = null
        // nextStarted removes the intent it returns, so a later call sees the one after it.
        AppHost.waitFor(timeoutMs) { next = AppHost.nextStarted(); next != null }
        return next
    }
}

internal val MainActivity.preview: GPUImagePreview get() = findViewById(R.id.gpu_preview)

/** The camera screen, its controls, and the dialogs it opens. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class CameraScreenTest {
    @Before
    fun setUp() = CameraUser.appStarted()

    // Unlike AppHost.texts, this skips no blank or hidden views; it reads every TextView under the
    // given view.
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun opensFromHomeWithTheTemplatesWatermark() {
        val home = AppHost.start(Intent(RuntimeEnvironment.getApplication(), HomeActivity::class.java))
        val list = home.findViewById<RecyclerView>(R.id.rv_list)
        val adapter = list.adapter as HomeListAdapter
        // Home's list loads asynchronously; the test waits until template 101 has arrived.
        AppHost.waitFor { adapter.data.any { it.template_id == "101" } }
        // Only the rows currently laid out are searched; header rows are subtracted from the
        // adapter position before looking up the item.
        val item = (0 until list.childCount).map { list.getChildAt(it) }
            .first { adapter.getItemOrNull(list.getChildAdapterPosition(it) - adapter.headerLayoutCount)?.template_id == "101" }
        // Home's first-run guide covers the list until it is closed.
        AppHost.find("我知道了")?.let { CameraUser.tap(it) }
        CameraUser.tap(item.findViewById<View>(R.id.tv_vip_text))

        // Fails with a null-pointer error when Home starts nothing within 10 s.
        val intent = CameraUser.nextScreen()!!
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        // The intent Home asked for is opened by hand, since Robolectric only records it.
        val camera = CameraUser.open(intent).get()
        AppHost.waitFor { texts(camera.findViewById(R.id.waterCons)).contains("今日上新 限量发售") }
        assertTrue(texts(camera.findViewById(R.id.waterCons)).contains("纯棉休闲衬衫"))
        // The template's watermark group becomes the last used one.
        assertEquals(2001L, WaterManager.getLastUsedWaterGroup()!!.id)
        // The back camera is open on a 3:4 preview the width of the screen.
        assertEquals(0, camera.preview.camera2Loader!!.getState())
        // The screen is 360dp at xhdpi, which is 720 px wide; a 3:4 preview on that width is 960
        // px tall.
        assertEquals(720 to 960, camera.preview.width to camera.preview.height)
    }

    @Test
    fun theRatioSetsThePreviewsSizeAndTheCameras() {
        val camera = CameraUser.openCamera("105").get()
        val root = camera.findViewById<View>(R.id.rootView)
        // Expected preview heights for a 720 px width: 1:1 gives 720, 9:16 gives 1280 and 3:4
        // gives 960. The loop ends back at 3:4.
        for ((label, height) in listOf("1:1" to 720, "9:16" to 1280, "3:4" to 960)) {
            CameraUser.tap(camera.findViewById<View>(R.id.tiv_camera_ratio))
            CameraUser.tap(label)
            // A ratio change resizes the preview and reopens the camera, so both conditions are
            // waited for.
            AppHost.waitFor { camera.preview.height == height && camera.preview.camera2Loader!!.getState() == 0 }
            assertEquals(label, 720 to height, camera.preview.width to camera.preview.height)
            assertEquals(label, height, root.height)
            // The camera reopens with the preview's ratio; 1:1 sits lower on the screen.
            assertEquals(label, 720f / height, camera.preview.camera2Loader!!.aspectRatio, 0.001f)
            assertEquals(label, if (label == "1:1") 224 else 108, (root.layoutParams as android.view.ViewGroup.MarginLayoutParams).topMargin)
        }
    }

    @Test
    fun flashCountdownTouchAndAutoSaveAreShownAgainOnTheNextOpen() {
        // The controller is kept so the first screen can be destroyed before the second opens.
        val first = CameraUser.openCamera("105")
        CameraUser.tap(first.get().findViewById<View>(R.id.tiv_camera_ratio))
        CameraUser.tap("9:16")
        CameraUser.tap(first.get().findViewById<View>(R.id.tiv_camera_more_setting))
        // One tap on each option: flash ends at mode 2 and the delay at 3 seconds.
        for (label in listOf("闪光灯", "延时拍摄", "触屏拍照", "自动保存")) CameraUser.tap(label)
        assertEquals(2, CameraSettings.flashMode)
        assertEquals(3, CameraSettings.delaySeconds)
        first.pause().stop().destroy()

        val camera = CameraUser.openCamera("105").get()
        CameraUser.tap(camera.findViewById<View>(R.id.tiv_camera_more_setting))
        // An option that is switched on shows its label in white in the settings popup.
        for (id in listOf(R.id.flashTV, R.id.delayTV, R.id.touchTv, R.id.autoSaveTV)) {
            assertEquals(Color.WHITE, camera.popupWindow.contentView.findViewById<TextView>(id).currentTextColor)
        }
        // The new camera takes the flash as well: still captures use FLASH_MODE_TORCH (2).
        assertEquals(2, ReflectionHelpers.getField<Int>(camera.preview.camera2Loader, "flashMode"))
        // The delay icon is identified by the drawable resource it was created from.
        val delayIcon = shadowOf(camera.popupWindow.contentView.findViewById<android.widget.ImageView>(R.id.delayIV).drawable).createdFromResId
        assertEquals(camera.resources.getIdentifier("icon_delay_3", "drawable", camera.packageName), delayIcon)
        // The ratio is not stored: every open starts at 3:4 (applyDefaultRatio), with the popup agreeing.
        assertEquals(960, camera.preview.height)
        assertTrue(camera.popupWindow.contentView.findViewById<RadioButton>(R.id.ratio34).isChecked)
    }

    @Test
    fun switchingTurnsToTheFrontCameraAndBack() {
        val camera = CameraUser.openCamera("105").get()
        val switch = camera.findViewById<View>(R.id.tiv_camera_switch)
        CameraUser.tap(switch)
        // Switching reopens the camera, so the test waits for both the open state and the new
        // facing.
        AppHost.waitFor { camera.preview.camera2Loader!!.getState() == 0 && camera.preview.camera2Loader!!.isFrontFacing }
        assertTrue(camera.preview.camera2Loader!!.isFrontFacing)
        assertEquals(0, camera.preview.camera2Loader!!.getState())
        CameraUser.tap(switch)
        AppHost.waitFor { camera.preview.camera2Loader!!.getState() == 0 && !camera.preview.camera2Loader!!.isFrontFacing }
        assertFalse(camera.preview.camera2Loader!!.isFrontFacing)
    }

    @Test
    fun aTapFocusesThereAndShowsTheExposureSliderForFourSeconds() {
        val camera = CameraUser.openCamera("105").get()
        val light = camera.findViewById<View>(R.id.photograph_light_layout)
        val slider = camera.findViewById<SeekBar>(R.id.photograph_light_seek)
        CameraUser.tap(camera.preview)
        // Waiting 400 ms lets the single tap be handled as one, with no second tap following.
        CameraUser.advance(400) // the double-tap window
        assertEquals(View.VISIBLE, light.visibility)
        // The exposure slider starts in the middle, at 50.
        assertEquals(50, slider.progress)
        slider.progress = 80
        // Moving the slider passes its value straight on as the loader's exposure percent.
        assertEquals(80, camera.preview.camera2Loader!!.getExposurePercent())
        CameraUser.advance(4000)
        assertEquals(View.INVISIBLE, light.visibility)
        // The tap only focuses, so no activity is started.
        assertNull("a tap with touch-to-shoot off takes no photo", AppHost.nextStarted())
    }

    @Test
    fun aPinchZoomsIn() {
        val camera = CameraUser.openCamera("105").get()
        val preview = camera.preview
        val t = SystemClock.uptimeMillis()
        // Builds a two-finger event at y 480, with the fingers placed symmetrically about x 360
        // and span pixels apart.
        fun event(action: Int, span: Float): MotionEvent {
            val props = Array(2) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
            val coords = Array(2) { i -> MotionEvent.PointerCoords().apply { x = 360f + (if (i == 0) -span else span) / 2; y = 480f; pressure = 1f; size = 1f } }
            return MotionEvent.obtain(t, t, action, 2, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
        }
        // The second finger goes down; its pointer index 1 is packed into the action bits.
        preview.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200f))
        // Twenty moves widen the span from 220 to 600, which the preview reads as a pinch out.
        for (span in 220..600 step 20) preview.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, span.toFloat()))
        assertTrue(preview.camera2Loader!!.getZoomPercent() > 0)
    }

    @Test
    fun withTouchToShootATapOnThePreviewTakesThePhoto() {
        val camera = CameraUser.openCamera("105").get()
        CameraUser.tap(camera.findViewById<View>(R.id.tiv_camera_more_setting))
        CameraUser.tap("触屏拍照")
        assertTrue(CameraSettings.isTouch)
        // The first tap is consumed by closing the popup, so no photo is taken.
        CameraUser.tap(camera.preview) // closes the settings popup only
        CameraUser.advance(400)
        assertFalse(camera.popupWindow.isShowing)
        assertNull(AppHost.nextStarted())
        // With the popup closed, a tap on the preview now shoots and hands the result to the next
        // screen.
        CameraUser.tap(camera.preview)
        CameraUser.advance(400)
        assertEquals("com.norsalor.camera.activity.AfterTakePhotoActivity", CameraUser.nextScreen()!!.component!!.className)
    }

    @Test
    fun theWatermarkTurnsWithTheDevice() {
        val camera = CameraUser.openCamera("105").get()
        val group = camera.findViewById<WatermarkViewGroup>(R.id.waterCons)
        val sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager::class.java)
        val accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        fun hold(x: Float, y: Float) {
            // Delivers an accelerometer reading with the given x and y and z = 0 to the registered
            // listeners, then runs what they posted.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(floatArrayOf(x, y, 0f)).build())
            shadowOf(Looper.getMainLooper()).idle()
        }
        hold(-9.8f, 0f) // turned a quarter to the right (orientation 90)
        // The group turns opposite to the device, and its stored ratio is the same 270.
        assertEquals(270f, group.rotation)
        assertEquals(270, WaterManager.getRatio())
        // The group's width and height swap while it is turned.
        assertEquals(960 to 720, group.layoutParams.width to group.layoutParams.height)
        hold(0f, 9.8f) // upright again
        assertEquals(0f, group.rotation)
        assertEquals(720 to 960, group.layoutParams.width to group.layoutParams.height)
    }

    @Test
    fun moreSettingsOpensTheSettingsScreen() {
        val camera = CameraUser.openCamera("105").get()
        CameraUser.tap(camera.findViewById<View>(R.id.tiv_camera_more_setting))
        CameraUser.tap("更多设置")
        // The settings screen is started for a result with request code 19.
        val started = shadowOf(camera).nextStartedActivityForResult
        assertEquals(CameraSettingActivity::class.java.name, started.intent.component!!.className)
        assertEquals(19, started.requestCode)
        assertFalse(camera.popupWindow.isShowing)
        // The recorded intent is started to check that the settings screen actually opens and
        // shows its option.
        AppHost.start(started.intent)
        assertNotNull(AppHost.find("显示专属logo"))
    }

    @Test
    fun thePoseGuideListsTheServedPosesAndShowsThePickedOne() {
        val camera = CameraUser.openCamera("105").get()
        CameraUser.tap(camera.findViewById<View>(R.id.tiv_camera_build_pic))
        // The pose sheet fills from the server asynchronously.
        AppHost.waitFor { AppHost.find("全身站姿") != null }
        listOf("全身", "半身", "更多技巧", "全身站姿", "平铺摆拍").forEach { assertNotNull(it, AppHost.find(it)) }
        CameraUser.tap("平铺摆拍")
        // Picking a pose stores it as the camera's buildPicBean and shows the pose hint.
        assertEquals("平铺摆拍", camera.buildPicBean!!.name)
        assertEquals(View.VISIBLE, camera.findViewById<View>(R.id.ll_build_pic_hint).visibility)
        // A pose and a watermark are not shown together.
        assertNull(WaterManager.getLastUsedWaterGroup())
        assertEquals(0, camera.findViewById<WatermarkViewGroup>(R.id.waterCons).childCount)

        // More poses, served under the pose tags: the first one's picture.
        CameraUser.tap("更多技巧")
        AppHost.waitFor { AppHost.find("学这个姿势") != null }
        var item = AppHost.find("学这个姿势")!!
        // Climbs from the matched text up to the direct child of the RecyclerView, which is that
        // pose's list item.
        while (item.parent !is RecyclerView) item = item.parent as View
        CameraUser.tap(item.findViewById<View>(R.id.cv_wrap))
        assertEquals("全身站姿", camera.buildPicBean!!.name)
        // Picking a pose from the more-poses list closes that list.
        assertNull(AppHost.find("学这个姿势"))

        CameraUser.tap(camera.preview) // outside the pose sheet: closes it
        assertNull(AppHost.find("平铺摆拍"))
        // Closing the hint clears the picked pose and hides the hint again.
        CameraUser.tap(camera.findViewById<View>(R.id.iv_build_pic_hint_close))
        assertNull(camera.buildPicBean)
        assertEquals(View.INVISIBLE, camera.findViewById<View>(R.id.ll_build_pic_hint).visibility)
    }

    @Test
    fun theShootPageIconOpensItsDialogWhoseButtonAppliesItsWatermark() {
        val camera = CameraUser.openCamera("105").get()
        val icon = camera.findViewById<View>(R.id.iv_shoot_page_icon)
        // The icon becomes visible only after its data has arrived.
        AppHost.waitFor { icon.visibility == View.VISIBLE }
        CameraUser.tap(icon)
        // Waits for the button and for the loading text to be gone, so the dialog content is
        // ready.
        AppHost.waitFor { AppHost.find("立即使用") != null && AppHost.find("图片加载中") == null }
        CameraUser.tap("立即使用")
        AppHost.waitFor { texts(camera.findViewById(R.id.waterCons)).contains("小店原创设计") }
        // The dialog applies watermark group 2002.
        assertEquals(2002L, WaterManager.getLastUsedWaterGroup()!!.id)
        assertNull(AppHost.find("立即使用"))
    }

    @Test
    fun theFirstOpenShowsTheShopWatermarkAndTwoGuides() {
        // No template is given, so the camera falls back to the shop watermark.
        val camera = CameraUser.openCamera().get()
        assertTrue(texts(camera.findViewById(R.id.waterCons)).contains("即将售罄 仅剩3件"))
        // The first guide appears after about one second.
        CameraUser.advance(1000)
        assertNotNull(AppHost.find("点击即可修改内容"))
        CameraUser.advance(3000) // the first guide closes itself and the second follows
        assertNull(AppHost.find("点击即可修改内容"))
        assertNotNull(AppHost.find("点击选择更多加字模版"))
        // Having shown the guides, the app records that the main page guide has been seen.
        assertTrue(AppConfigStore.isMainPageGuide)
    }
}
