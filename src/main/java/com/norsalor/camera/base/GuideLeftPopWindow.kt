/*
 * Shows a short text hint in a bubble to the left of an anchor view, with a side triangle, that
 * sways sideways and closes itself after three seconds. showHint builds a fresh PopupWindow each
 * time, then posts message 1 to a handler whose callback dismisses the bubble. The dismiss
 * listener cancels that message and reports the tag to the listener. When the context is a
 * LifecycleOwner, this object observes it and calls release on ON_DESTROY, which ends both the
 * timer and the popup.
 */
package com.norsalor.camera.base

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.PopupWindow
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.util.DisplayUtils
import app.util.LoadingDialogManager
import com.norsalor.camera.R
import com.norsalor.camera.view.TriangleView

class GuideLeftPopWindow(
    private val context: Context,
    view: View,
    private val tag: String = "1",
    private val onHintDismissListener: (guideTag: String) -> Unit = NoOpHintListener
) : LifecycleEventObserver {
    private var popupWindow: PopupWindow? = null
    private val anchorView: View = view

    private var lifecycleOwner: LifecycleOwner? = null

    /**
     * The handler uses the creating thread's Looper. Any message it receives dismisses the popup,
     * and message 1 is the timed close.
     */
    private var handler: Handler? = Handler(object : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            popupWindow?.dismiss()
            return true
        }
    })

    /**
     * 默认的空监听
     */
    object NoOpHintListener : (String) -> Unit {
        override fun invoke(p1: String) {
            //啥也不干
        }
    }

    private fun createPopWindow() {
        popupWindow = PopupWindow(context).apply {
            // 设置PopupWindow的布局
            val view = LayoutInflater.from(context).inflate(R.layout.layout_guide_left, null)
            contentView = view
            val backColor = "#FFE58F"
            val triangleLeft = view.findViewById<TriangleView>(R.id.triangle_view_left)
            triangleLeft.setColor(backColor)

            ColorDrawable(Color.TRANSPARENT).also { bg ->
                setBackgroundDrawable(bg)
            }
            isOutsideTouchable = true

            setOnDismissListener(object : PopupWindow.OnDismissListener {
                override fun onDismiss() {
                    // Cancels a pending timed close, so a stale timer does not fire after a manual
                    // close or an outside touch.
                    handler?.removeMessages(1)
                    onHintDismissListener(tag)
                }
            })
        }
    }

    fun release() {
        // The handler is cleared before the popup is dismissed, so the dismiss listener still
        // reports the tag but has no timer left to cancel.
        handler?.removeCallbacksAndMessages(null)
        handler = null
        popupWindow?.dismiss()
        popupWindow = null
        lifecycleOwner?.lifecycle?.removeObserver(this)
        lifecycleOwner = null
    }


    fun showHint(text: String) {
        //activity已不可用时直接释放
        if (LoadingDialogManager.isActivityGone(context as Activity)) {
            release()
            return
        }
        if (context is LifecycleOwner) {
            lifecycleOwner = context
            context.lifecycle.addObserver(this)
        }
        // Closing the previous bubble runs its dismiss listener, so the listener also hears the
        // tag for the hint being replaced.
        popupWindow?.dismiss()
        createPopWindow()
        handler?.removeMessages(1)
        //查找控件
        popupWindow?.let { window ->
            val tv_hint = window.contentView.findViewById<TextView>(R.id.tv_guide_hint)
            tv_hint.text = text

            //放在控件的左边
            window.contentView.measure(
                View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED
            )
            val triangleLeft = window.contentView.findViewById<TriangleView>(R.id.triangle_view_left)
            // Centers the triangle vertically, moved up 3 scaled units: an 80px bubble with a
            // scale factor of 2 gives 40 - 6 = 34.
            val centerY = window.contentView.measuredHeight / 2f - DisplayUtils.scaleByDensity(3)
            triangleLeft.y = centerY

            // Each popup inflates a new view, so this shift to the left happens once per bubble.
            triangleLeft.x = triangleLeft.x - DisplayUtils.scaleByDensity(3)

            // showAsDropDown puts the bubble's top-left at the anchor's bottom-left. Shifting x by
            // minus the bubble width and y by minus the anchor height places the bubble just left
            // of the anchor, aligned to its top. For example, a 200px bubble and a 100px anchor
            // give offsets of -200 and -100.
            window.showAsDropDown(
                anchorView,
                -window.contentView.measuredWidth,
                -anchorView.measuredHeight
            )

            // 3秒后自动关闭
            handler?.sendEmptyMessageDelayed(1, 3000)
            popupWindow?.contentView?.startAnimation(createAnimation())
        }
    }

    private fun createAnimation(): Animation {
        // Moves 15px to each side horizontally, reversing every 400ms until the view goes away.
        return TranslateAnimation(-15f, 15f, 0f, 0f).apply {
            repeatMode = TranslateAnimation.REVERSE //来回往返移动
            repeatCount = TranslateAnimation.INFINITE
            duration = 400
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_DESTROY -> {
                release()
            }

            else -> {
                //other do nothing
            }
        }
    }

}
