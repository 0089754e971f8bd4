package com.norsalor.camera

import android.content.Intent
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README): boots the app from the manifest's launcher activity against the API
 * stand-in, follows each screen it opens, prints each screen's texts and saves its picture under
 * target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class Start {
    @Test
    fun start() {
        AppHost.server()
        CameraStandIn.install()
        var activity = AppHost.launch()
        AppHost.waitFor(2_000) { false }
        AppHost.show("1-" + activity.javaClass.simpleName)
        if (AppHost.find("同意") != null) {
            AppHost.click("同意")
        }
        for (step in 2..6) {
            var next: Intent? = null
            AppHost.waitFor { next = AppHost.nextStarted(); next != null }
            activity = AppHost.start(next ?: break)
            AppHost.waitFor(3_000) { false }
            // A first-use guide is closed as a user does, so the screen under it is saved.
            if (AppHost.find("我知道了") != null) {
                AppHost.tap("我知道了")
                AppHost.waitFor(1_000) { false }
            }
            AppHost.show("$step-" + activity.javaClass.simpleName)
        }
    }
}
