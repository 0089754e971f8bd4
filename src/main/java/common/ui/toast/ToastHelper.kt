/*
 * Shows a short toast using the application context from any thread: it is shown directly on the
 * main thread and posted to a main-looper handler from any other thread.
 */
package common.ui.toast

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.norsalor.camera.App

/**
 * Short toasts on the application context; callable from any thread.
 */
object ToastHelper {

    private val mainHandler = Handler(Looper.getMainLooper())

    fun show(text: CharSequence) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(App.appContext, text, Toast.LENGTH_SHORT).show()
        } else {
            mainHandler.post { Toast.makeText(App.appContext, text, Toast.LENGTH_SHORT).show() }
        }
    }
}
