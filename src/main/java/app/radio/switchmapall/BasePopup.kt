/*
 * Base for full-screen popups shown at the bottom. show builds a fresh PopupWindow around
 * createRootView and styles it. It calls initContent and then afterShow before the window is
 * displayed, so both hooks run before it is on screen. Dismissal reaches subclasses through
 * onDismiss, which forwards to onPopupDismissed.
 */
package app.radio.switchmapall

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import com.norsalor.camera.App
import com.norsalor.camera.R

abstract class BasePopup : PopupWindow.OnDismissListener {
    /**
     * Null until the first show, so dismissPopup does nothing before then.
     */
    var popupWindow: PopupWindow? = null

    /**
     * Assigned at the start of show, so reading it earlier throws.
     */
    lateinit var rootView: View

    abstract fun createRootView(): View

    open fun afterShow() {}


    /**
     * @return Whether the window gets a transparent background.
     */
    open fun useTransparentBackground(): Boolean {
        return false
    }

    fun dismissPopup() {
        popupWindow?.dismiss()
    }

    open fun show() {
        rootView = createRootView()
        val popupWindow = PopupWindow(
            rootView,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        this.popupWindow = popupWindow
        popupWindow.isOutsideTouchable = true
        popupWindow.isFocusable = true
        popupWindow.setOnDismissListener(this)

        popupWindow.animationStyle =R.style.PopupSlide

        // A transparent background, or else the window is filled with the black_3
        // color.
        if (useTransparentBackground()) {
            popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        } else {
            val color = App.appContext.resources.getColor(R.color.black_3)
            popupWindow.setBackgroundDrawable(ColorDrawable(color))
        }

        // These settings let the soft keyboard open over the popup and pan the window to keep the
        // focused view visible.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED)
        popupWindow.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN

        initContent()

        afterShow()

        popupWindow.showAtLocation(rootView.rootView, Gravity.BOTTOM, 0, 0)
    }



    open fun initContent() {}

    override fun onDismiss() {
        onPopupDismissed()
    }

    open fun onPopupDismissed() {
    }
}
