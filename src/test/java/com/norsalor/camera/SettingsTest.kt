/*
 * Drives the camera settings screen, the feedback screen, the agreement web screen, the update
 * check and the update download under Robolectric, against the server that AppHost.server()
 * returns. Each test either builds an activity directly with Robolectric.buildActivity or takes
 * the Intent the app started from AppHost.nextStarted() and opens it with AppHost.start. Later
 * results are polled with AppHost.waitFor instead of being read at once: toasts, dialogs, stored
 * settings and the server's feedback records. Two private helpers support the tests: one sends a
 * real touch sequence to the logo switch, and one flattens a view tree so window roots can be
 * searched.
 */
package com.norsalor.camera

import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import app.net.api.RetrofitHttpService
import app.settings.AppConfigStore
import app.settings.CameraSettings
import app.util.BitmapUtils
import com.norsalor.camera.activity.CameraSettingActivity
import com.norsalor.camera.activity.DaMaiWebActivity
import com.norsalor.camera.activity.FeedbackActivity
import com.suke.widget.SwitchButton
import com.xuexiang.xupdate.proxy.IUpdateHttpService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast

/** Camera settings, feedback, the web screen and the update check. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * Runs before every test and calls the same accessor that the tests later use for the server's
     * base URL and its record of received feedback.
     */
    @Before
    fun server() {
        AppHost.server()
    }

    @Test
    fun theLogoSwitchDecidesWhetherPhotosGetTheAppMark() {
        // setup() takes the activity through create, start and resume, so the switch already shows
        // the stored logo setting.
        val settings = Robolectric.buildActivity(CameraSettingActivity::class.java).setup().get()
        val switch = settings.findViewById<SwitchButton>(R.id.switch_button)
        assertTrue(switch.isChecked)
        val photo = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888)
        // With the logo setting on, drawWatermark returns a Bitmap other than the 400 by 600
        // input. Once the setting is off, it must return the very same instance.
        assertNotSame(photo, BitmapUtils.drawWatermark(photo, null))

        tap(switch)
        // The stored flag is polled because the test does not assume it changes within the touch
        // event. If it never changes, waitFor yields false and the assertion fails.
        assertTrue(AppHost.waitFor { !CameraSettings.isShowLogo })
        assertSame(photo, BitmapUtils.drawWatermark(photo, null))
        // A fresh activity reads the setting back, so an unchecked switch here shows that the
        // value was kept and not only drawn.
        val reopened = Robolectric.buildActivity(CameraSettingActivity::class.java).setup().get()
        assertFalse(reopened.findViewById<SwitchButton>(R.id.switch_button).isChecked)
    }

    @Test
    fun feedbackReachesTheStandInAndEmptyFeedbackDoesNot() {
        val feedback = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        // The count the server already holds is the baseline, so the empty attempt is checked
        // against this test's start and not against zero.
        val sent = AppHost.server().feedbackTexts().size
        feedback.findViewById<TextView>(R.id.btn_save).performClick()
        // With an empty field, the screen refuses on its own: it shows a toast and the server gets
        // no new record.
        assertEquals("反馈不能为空", ShadowToast.getTextOfLatestToast())
        assertEquals(sent, AppHost.server().feedbackTexts().size)

        // The stand-in refuses blank text: the loading popup closes, so the user can send again.
        feedback.findViewById<EditText>(R.id.edt_feedback).setText("   ")
        Thread.sleep(900)
        AppHost.tap(feedback.findViewById<TextView>(R.id.btn_save))
        // This toast text differs from the empty-field one, which tells the server's refusal of
        // whitespace apart from the screen's own check.
        assertTrue(AppHost.waitFor { ShadowToast.getTextOfLatestToast() == "请填写反馈内容" })
        // find returns null once the loading popup carrying that text has closed.
        assertNull(AppHost.find("上传中"))

        feedback.findViewById<EditText>(R.id.edt_feedback).setText("希望增加更多模板")
        Thread.sleep(900)
        AppHost.tap(feedback.findViewById<TextView>(R.id.btn_save))
        // A successful send closes the screen, and the server's latest record must equal the sent
        // text exactly.
        assertTrue(AppHost.waitFor { feedback.isFinishing })
        assertEquals("希望增加更多模板", AppHost.server().feedbackTexts().last())
    }

    @Test
    fun theAgreementLinkOpensTheWebScreenOnItsPage() {
        val settings = Robolectric.buildActivity(CameraSettingActivity::class.java).setup().get()
        settings.findViewById<android.view.View>(R.id.rl_server_agreement).performClick()
        // The !! fails the test if the click started nothing, and the cast fails if the started
        // screen is a different activity.
        val web = AppHost.start(AppHost.nextStarted()!!) as DaMaiWebActivity
        // The expected URL comes from the app's stored config, so the test follows whatever
        // agreement page that config holds.
        val page = AppConfigStore.getConfigDetail().setting.agreement
        // Searches every window root through all(). single() fails if there is no WebView or more
        // than one.
        val webView = AppHost.roots().flatMap { all(it) }.filterIsInstance<WebView>().single()
        assertEquals(page, shadowOf(webView).lastLoadedUrl)
        assertEquals("用户协议", web.findViewById<TextView>(R.id.tv_title).text.toString())
    }

    /** A finger's tap: the switch toggles on touch, not on performClick. */
    private fun tap(view: android.view.View) {
        // Both events share one down time and hit the view's centre, with the UP 50 ms after the
        // DOWN. For example, a 200 by 60 view is touched at (100, 30).
        val time = android.os.SystemClock.uptimeMillis()
        val x = view.width / 2f
        val y = view.height / 2f
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + 50, android.view.MotionEvent.ACTION_UP, x, y, 0))
    }

    /**
     * Flattens the tree depth-first, with each view before its children. For example, a group with
     * two leaf children gives [group, first, second].
     */
    private fun all(view: android.view.View): List<android.view.View> =
        listOf(view) + if (view is android.view.ViewGroup) (0 until view.childCount).flatMap { all(view.getChildAt(it)) } else emptyList()

    @Test
    fun theUpdatePromptShowsOnlyWhenTheStandInHasANewerVersion() {
        // The app checks for updates on WiFi only.
        val wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        // Makes a connected WiFi network the active one, so the update check is not skipped.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(wifi)
        val settings = Robolectric.buildActivity(CameraSettingActivity::class.java).setup().get()
        settings.findViewById<android.view.View>(R.id.rl_check_update).performClick()
        assertTrue(AppHost.waitFor { ShadowAlertDialog.getLatestAlertDialog() != null })
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)

        // Clears the recorded dialogs. Without this, getLatestAlertDialog would still return the
        // first prompt, and the assertNull below would fail.
        ShadowAlertDialog.reset()
        val app = RuntimeEnvironment.getApplication()
        // Sets the installed version name to 1.1.0, which the test expects is not older than the
        // server's version. The check must then end in a toast with no dialog.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.1.0"
        val current = Robolectric.buildActivity(CameraSettingActivity::class.java).setup().get()
        current.findViewById<android.view.View>(R.id.rl_check_update).performClick()
        assertTrue(AppHost.waitFor { ShadowToast.getTextOfLatestToast() == "已是最新版本" })
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun aDownloadTheStandInDoesNotHaveEndsInAnErrorOnTheMainThread() {
        // Both variables are written from the callback and read by the polling below. onMain
        // records which looper ran onError.
        var error: Throwable? = null
        var onMain = false
        val dir = RuntimeEnvironment.getApplication().cacheDir.path + "/"
        // Asks for an update file the server is expected not to have, writing into the app's cache
        // directory.
        RetrofitHttpService().download("${AppHost.server().baseUrl()}/files/update/none.apk", dir, "none.apk", object : IUpdateHttpService.DownloadCallback {
            override fun onStart() {}
            override fun onProgress(progress: Float, total: Long) {}
            override fun onSuccess(file: java.io.File) {}
            override fun onError(throwable: Throwable) {
                onMain = android.os.Looper.myLooper() == android.os.Looper.getMainLooper()
                error = throwable
            }
        })
        assertTrue(AppHost.waitFor { error != null })
        assertTrue(onMain)
    }
}
