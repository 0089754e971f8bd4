/*
 * Checks how the app starts under Robolectric: the consent prompt on first use, what refusing or
 * accepting it does, and that later starts skip it. Each test launches with AppHost.launch() and
 * reads the next started screen through nextScreen. First-use state is read and set through
 * AppConfigStore.
 */
package com.norsalor.camera

import android.app.ActivityManager
import android.content.Intent
import app.settings.AppConfigStore
import com.norsalor.camera.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAppTask

/** The start: first-use consent, then Home with the config the stand-in serves. */
@RunWith(RobolectricTestRunner::class)
class StartPageTest {
    @Before
    fun server() {
        AppHost.server()
    }

    /**
     * Polls AppHost.nextStarted() until it yields an Intent. If waitFor gives up first, null comes
     * back, meaning no screen was started.
     */
    private fun nextScreen(): Intent? {
        var next: Intent? = null
        AppHost.waitFor { next = AppHost.nextStarted(); next != null }
        return next
    }

    @Test
    fun firstRunShowsConsentAndWaitsForIt() {
        AppHost.launch()
        // The condition is never true, so this only waits out the 1 500 ms. It then checks that
        // the prompt is still up and nothing was started.
        AppHost.waitFor(1_500) { false }
        assertNotNull(AppHost.find("同意"))
        assertNotNull(AppHost.find("不同意并退出"))
        assertNull(AppHost.nextStarted())
    }

    @Test
    fun refusingConsentEndsTheApp() {
        val app = RuntimeEnvironment.getApplication()
        // Registers one app task with the ActivityManager shadow, so that finishing and removing
        // the app's task can be observed.
        val task = ShadowAppTask.newInstance()
        shadowOf(app.getSystemService(ActivityManager::class.java)).setAppTasks(listOf(task))
        AppHost.launch()
        AppHost.click("不同意并退出")
        assertTrue(shadowOf(task).isFinishedAndRemoved)
        // Refusing leaves the first-use flag set, so the next start asks for consent again.
        assertTrue(AppConfigStore.isFirstUse)
        assertNull(nextScreen())
    }

    @Test
    fun consentOpensHomeWithTheServedConfig() {
        AppHost.launch()
        AppHost.click("同意")
        assertEquals(HomeActivity::class.java.name, nextScreen()!!.component!!.className)
        assertTrue(!AppConfigStore.isFirstUse)
        // The bundled config.json has no watermark group tags; the stand-in's has.
        assertTrue(AppConfigStore.getWaterGroupTags().isNotEmpty())
    }

    @Test
    fun laterRunsGoStraightHome() {
        AppConfigStore.setFirstUse(false)
        AppHost.launch()
        assertNull(AppHost.find("同意"))
        assertEquals(HomeActivity::class.java.name, nextScreen()!!.component!!.className)
    }
}
