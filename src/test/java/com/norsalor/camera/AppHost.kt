package com.norsalor.camera

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import app.net.api.ApiManager
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.OkHttpClient
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import stubserver.ApiServer
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/**
 * Runs the app under Robolectric the way Android would: the API stand-in on the port that the
 * asset config.json names, the launcher activity from the manifest, and the screens it opens.
 * Used by the start command (Start) and by the tests.
 */
object AppHost {
    private var server: ApiServer? = null

    /** Starts the API stand-in once per JVM, on the port of config.json's api_host. */
    fun server(): ApiServer {
        server?.let { return it }
        val config = File("src/main/assets/config.json").readText()
        val port = Regex("\"api_host\"\\s*:\\s*\"http://127\\.0\\.0\\.1:(\\d+)").find(config)!!.groupValues[1].toInt()
        // Another run on this machine may hold the port for a while: wait for it to be free.
        val end = System.currentTimeMillis() + 15 * 60_000
        while (true) {
            try {
                return ApiServer.start(port, File("stubs/data")).also { server = it }
            } catch (e: java.net.BindException) {
                if (System.currentTimeMillis() > end) throw e
                Thread.sleep(2_000)
            }
        }
    }

    /** A JSON call to the API stand-in, as [token]'s user (none when null); returns the answer. */
    fun api(method: String, path: String, token: String?, body: String? = null): JsonObject {
        val connection = URL("${server().baseUrl()}/$path").openConnection() as HttpURLConnection
        connection.requestMethod = method
        token?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
        if (body != null) {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(body.toByteArray()) }
        }
        return JsonParser.parseString(connection.inputStream.bufferedReader().readText()).asJsonObject
    }

    /**
     * Runs the main looper until [done] or the timeout; network answers arrive through it. The
     * looper's clock moves on with the real one, so delayed work and animations run as on a device.
     */
    fun waitFor(timeoutMs: Long = 10_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return true
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
        return done()
    }

    /**
     * Waits until the app's HTTP calls in flight have answered and their answers have landed.
     * Cancelling them instead can leave a half-made connection in OkHttp 3.14's pool, which the
     * next call then retries for ever, so that its answer never comes.
     */
    fun settle() {
        val client: OkHttpClient = ReflectionHelpers.getField(ApiManager, "client")
        waitFor { client.dispatcher().runningCallsCount() == 0 }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Starts the launcher activity that the manifest declares. */
    fun launch(): Activity {
        val app = RuntimeEnvironment.getApplication()
        return start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
    }

    @Suppress("UNCHECKED_CAST")
    fun start(intent: Intent): Activity {
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** The next activity the app asked to start, or null. */
    fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /** Waits for the next activity started that [match]es (any, by default); those before it are dropped. */
    fun awaitStarted(match: (Intent) -> Boolean = { true }): Intent {
        var found: Intent? = null
        waitFor { nextStarted()?.takeIf(match)?.also { found = it } != null }
        return found ?: error("nothing started that matches")
    }

    /** The window roots on screen, bottom first: the activity's decor, then dialogs and popups. */
    fun roots(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        val views: List<View> = ReflectionHelpers.getField(global, "mViews")
        // Stacked as Android does: by window type (the activity, then its dialogs and popups).
        return views.distinct().filter { it.isAttachedToWindow && it.visibility == View.VISIBLE }
            .sortedBy { (it.layoutParams as? WindowManager.LayoutParams)?.type ?: 0 }
    }

    /** The texts of the visible TextViews on screen, in window and view order. */
    fun texts(): List<String> = roots().flatMap { collect(it) }

    private fun collect(view: View): List<String> {
        if (!view.isShown) return emptyList()
        val own = if (view is TextView && view.text.isNotBlank()) listOf(view.text.toString()) else emptyList()
        return own + if (view is ViewGroup) (0 until view.childCount).flatMap { collect(view.getChildAt(it)) } else emptyList()
    }

    /** The visible view that shows [text], or null. */
    fun find(text: String): View? = roots().firstNotNullOfOrNull { find(it, text) }

    /** The visible view showing [text] on the topmost window that has one. */
    fun findTop(text: String): View? = roots().asReversed().firstNotNullOfOrNull { find(it, text) }

    /** The visible view showing [text] under [view]. */
    fun find(view: View, text: String): View? {
        if (!view.isShown) return null
        if (view is TextView && view.text.toString() == text) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), text)?.let { return it }
        return null
    }

    fun click(text: String) {
        val view = find(text) ?: error("no visible \"$text\" among ${texts()}")
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Taps the middle of the visible view that shows [text] as a finger does: the touch goes down
     * the window to whichever view takes it there (a label's clickable parent or the button under it).
     */
    fun tap(text: String) = tap(find(text) ?: error("no visible \"$text\" among ${texts()}"))

    /** Taps the middle of [view] the same way, once it is laid out (a frame passes first). */
    fun tap(view: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17))
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val x = at[0] + view.width / 2f
        val y = at[1] + view.height / 2f
        val down = SystemClock.uptimeMillis()
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0)
            view.rootView.dispatchTouchEvent(event)
            event.recycle()
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Draws every window root into one picture of the screen, saved as target/screens/[name].png. */
    fun screenshot(name: String): File {
        val metrics = RuntimeEnvironment.getApplication().resources.displayMetrics
        val bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.BLACK)
        for (root in roots()) {
            val params = root.layoutParams as? WindowManager.LayoutParams
            val gravity = params?.gravity ?: Gravity.NO_GRAVITY
            val x = when (gravity and Gravity.HORIZONTAL_GRAVITY_MASK) {
                Gravity.CENTER_HORIZONTAL -> (bitmap.width - root.width) / 2f
                Gravity.RIGHT -> (bitmap.width - root.width).toFloat()
                else -> params?.x?.toFloat() ?: 0f
            }
            val y = when (gravity and Gravity.VERTICAL_GRAVITY_MASK) {
                Gravity.CENTER_VERTICAL -> (bitmap.height - root.height) / 2f
                Gravity.BOTTOM -> (bitmap.height - root.height).toFloat()
                else -> params?.y?.toFloat() ?: 0f
            }
            if (params != null && params.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) {
                canvas.drawColor(Color.argb((params.dimAmount * 255).toInt(), 0, 0, 0))
            }
            canvas.save()
            canvas.translate(x, y)
            root.draw(canvas)
            canvas.restore()
        }
        val file = File("target/screens/$name.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    /** Prints the screen's texts and saves its picture. */
    fun show(name: String) {
        val file = screenshot(name)
        println("== $name (${file.path})")
        texts().forEach { println("   $it") }
    }
}
