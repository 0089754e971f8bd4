/*
 * A PopupWindow whose dismiss first notifies an optional DismissCallback and then closes the
 * window 5 ms later.
 */
package app.radio.switchmapall

import android.os.Handler
import android.view.View
import android.widget.PopupWindow

 class DismissablePopupWindow : PopupWindow {
    private var listener: DismissCallback? = null

    interface DismissCallback {
        fun onDismiss2()
    }

    constructor(rootView: View, width: Int, height: Int) : super(rootView, width, height) {}

    fun setListener(listener: DismissCallback) {
        this.listener = listener
    }

    override fun dismiss() {
        if (listener != null) {
            listener!!.onDismiss2()
        }

        // The actual dismissal is delayed slightly after notifying the listener
        Handler().postDelayed(object : Runnable {
            override fun run() {
                super@DismissablePopupWindow.dismiss()
            }
        }, 5)
    }
}
