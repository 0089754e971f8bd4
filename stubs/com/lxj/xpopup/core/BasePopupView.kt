// Stand-in for XPopup (com.lxj.xpopup), not served by any registry: the popup base. A popup is a
// full-size layer added over the activity's content view. show() inflates getImplLayoutId() once
// and calls onCreate, then onShow; dismiss() removes the layer and calls onDismiss. Back key,
// outside touches, shadow, click-through and the keyboard follow the builder's settings.
package com.lxj.xpopup.core

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import com.lxj.xpopup.animator.PopupAnimator
import com.lxj.xpopup.enums.PopupPosition
import com.lxj.xpopup.interfaces.SimpleCallback
import com.lxj.xpopup.util.XPopupUtils

/** The settings a builder gives one popup. */
class PopupInfo {
    var isDismissOnBackPressed = true
    var isDismissOnTouchOutside = true
    var hasShadowBg = true
    var isDestroyOnDismiss = false
    var enableDrag = true
    var autoOpenSoftInput = false
    var isMoveUpToKeyboard = true
    var isCenterHorizontal = false
    var isClickThrough = false
    var offsetY = 0
    var atView: View? = null
    var popupPosition: PopupPosition? = null
    var xPopupCallback: SimpleCallback? = null
}

abstract class BasePopupView(context: Context) : FrameLayout(context) {

    var popupInfo: PopupInfo? = null

    var isCreated = false
        private set
    var isShow = false
        private set

    private var content: FrameLayout? = null
    private var keyboardHeight = 0
    private var touchOutside = false
    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener { checkKeyboard() }

    /** The frame that holds the inflated layout. */
    val popupContentView: View
        get() = content ?: this

    open fun getImplLayoutId(): Int = 0
    open fun getMaxHeight(): Int = 0
    open fun getPopupHeight(): Int = 0
    open fun getPopupAnimator(): PopupAnimator? = null

    protected open fun onCreate() {}
    protected open fun onShow() {}
    protected open fun onDismiss() {}
    protected open fun onKeyboardHeightChange(height: Int) {}

    internal fun info(): PopupInfo = popupInfo ?: PopupInfo().also { popupInfo = it }

    /** Builds the popup's own view; popups without a layout file build it in code. */
    internal open fun createImplView(parent: ViewGroup): View =
        LayoutInflater.from(context).inflate(getImplLayoutId(), parent, false)

    /** Where the content frame sits in the layer. */
    internal open fun contentParams(): LayoutParams =
        LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER)

    /** Moves the laid-out content frame (popups placed at a view or an offset). */
    internal open fun placeContent(frame: View) {}

    open fun show(): BasePopupView {
        if (isShow) return this
        val host = findActivity(context)?.findViewById<ViewGroup>(android.R.id.content) ?: return this
        val info = info()
        if (content == null) {
            val frame = ContentFrame(context)
            frame.addView(createImplView(frame))
            addView(frame, contentParams())
            content = frame
        }
        setBackgroundColor(if (info.hasShadowBg) 0x7F000000 else Color.TRANSPARENT)
        (parent as? ViewGroup)?.removeView(this)
        host.addView(this, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        isShow = true
        isFocusableInTouchMode = true
        requestFocus()
        viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        if (!isCreated) {
            isCreated = true
            onCreate()
        }
        post {
            if (!isShow) return@post
            getPopupAnimator()?.let {
                it.initAnimator()
                it.animateShow()
            }
            // onShow runs here as soon as the show animation starts, while XPopup calls it only
            // after the animation has finished; the builder's callback is not told of showing
            // here.
            onShow()
            if (info.autoOpenSoftInput) {
                val edits = ArrayList<EditText>()
                XPopupUtils.findAllEditText(edits, this)
                edits.firstOrNull()?.let { edit ->
                    edit.requestFocus()
                    inputMethodManager().showSoftInput(edit, 0)
                }
            }
        }
        return this
    }

    /**
     * The layer is removed at once and no dismiss animation plays, while XPopup first animates the
     * popup out and calls onDismiss and the callback only after the animation's duration.
     */
    open fun dismiss() {
        if (!isShow) return
        isShow = false
        inputMethodManager().hideSoftInputFromWindow(windowToken, 0)
        viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        (parent as? ViewGroup)?.removeView(this)
        onDismiss()
        val info = info()
        // The builder's callback hears only of dismissal here; XPopup's callback is also told of
        // creation and showing.
        info.xPopupCallback?.onDismiss(this)
        if (info.isDestroyOnDismiss) {
            removeAllViews()
            content = null
            isCreated = false
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        content?.let { placeContent(it) }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val info = info()
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
            val frame = content
            touchOutside = frame == null || ev.x < frame.left + frame.translationX ||
                    ev.x > frame.right + frame.translationX || ev.y < frame.top + frame.translationY ||
                    ev.y > frame.bottom + frame.translationY
            if (touchOutside && info.isDismissOnTouchOutside) {
                Handler(Looper.getMainLooper()).post { dismiss() }
            }
        }
        if (touchOutside) return !info.isClickThrough
        return super.dispatchTouchEvent(ev) || !info.isClickThrough
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK && isShow) {
            if (event.action == KeyEvent.ACTION_UP && info().isDismissOnBackPressed) dismiss()
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    private fun checkKeyboard() {
        if (!isShow) return
        val root = rootView
        val visible = Rect()
        getWindowVisibleDisplayFrame(visible)
        var height = root.height - visible.bottom
        if (height < root.height / 6) height = 0
        if (height != keyboardHeight) {
            keyboardHeight = height
            onKeyboardHeightChange(height)
            if (info().isMoveUpToKeyboard) XPopupUtils.moveUpToKeyboard(height, this)
        }
    }

    private fun inputMethodManager() =
        context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    private fun findActivity(context: Context?): Activity? = when (context) {
        is Activity -> context
        is ContextWrapper -> findActivity(context.baseContext)
        else -> null
    }

    /** Holds the popup's view; applies getPopupHeight() and getMaxHeight(). */
    private inner class ContentFrame(context: Context) : FrameLayout(context) {
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            var heightSpec = heightMeasureSpec
            val fixed = getPopupHeight()
            val max = getMaxHeight()
            val mode = MeasureSpec.getMode(heightMeasureSpec)
            val size = MeasureSpec.getSize(heightMeasureSpec)
            if (fixed > 0) {
                heightSpec = MeasureSpec.makeMeasureSpec(fixed, MeasureSpec.EXACTLY)
            } else if (max > 0) {
                heightSpec = if (mode == MeasureSpec.UNSPECIFIED) MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST)
                else MeasureSpec.makeMeasureSpec(minOf(max, size), mode)
            }
            super.onMeasure(widthMeasureSpec, heightSpec)
        }
    }
}
