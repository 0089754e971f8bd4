/*
 * Shows a hint bubble centered horizontally on an anchor view, either below or above it, with a
 * triangle on the side facing the anchor and a vertical sway. showHint closes after three seconds.
 * showHintFor hides both triangles, centers the bubble over the anchor and closes after the given
 * duration. Both methods rebuild the PopupWindow, then post message 1 to a handler whose callback
 * dismisses the bubble; the dismiss listener cancels that message and reports the tag. A
 * LifecycleOwner context is observed, so ON_DESTROY calls release.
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

class GuidePopWindow(
    private val context: Context,
    view: View,
    private val showBelow: Boolean = true,
    private val tag: String = "1",
    private val onHintDismissListener: (guideTag: String) -> Unit = NoOpHintListener
) : LifecycleEventObserver {
    private var popupWindow: PopupWindow? = null
    private val anchorView: View = view

    private var lifecycleOwner: LifecycleOwner? = null

    /**
     * The handler uses the creating thread's Looper. Any message it receives dismisses the current
     * popup, and message 1 is the timed close.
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
        // Closing the old bubble first fires its dismiss listener, so the tag is reported for a
        // replaced hint too.
        popupWindow?.dismiss()
        popupWindow = PopupWindow(context).apply {
            // 设置PopupWindow的布局
            val view = LayoutInflater.from(context).inflate(R.layout.layout_guide, null)
            contentView = view
            val backColor = "#FFE58F"
            val triangleTop = view.findViewById<TriangleView>(R.id.triangle_view_top)
            triangleTop.setColor(backColor)
            val triangleBottom = view.findViewById<TriangleView>(R.id.triangle_view_bottom)
            triangleBottom.setColor(backColor)
            // Only the triangle on the anchor's side stays visible: the top one when the bubble
            // sits below the anchor, the bottom one when it sits above.
            if (showBelow) {
                view.findViewById<TriangleView>(R.id.triangle_view_bottom).visibility = View.INVISIBLE
            } else {
                view.findViewById<TriangleView>(R.id.triangle_view_top).visibility = View.INVISIBLE
            }

            ColorDrawable(Color.TRANSPARENT).also { bg ->
                setBackgroundDrawable(bg)
            }
            // With the transparent background set, a touch outside the bubble closes it and runs
            // the listener below.
            isOutsideTouchable = true

            setOnDismissListener(object : PopupWindow.OnDismissListener {
                override fun onDismiss() {
                    // Cancels a pending timed close so that it cannot fire after a manual close or
                    // an outside touch.
                    handler?.removeMessages(1)
                    onHintDismissListener(tag)
                }
            })
        }
    }

    fun release() {
        // The handler goes null before the popup is dismissed, so the dismiss listener still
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
            // addObserver runs on every show, but the lifecycle registry ignores an observer that
            // was already added.
            context.lifecycle.addObserver(this)
        }
        createPopWindow()
        handler?.removeMessages(1)
        //查找控件
        popupWindow?.let { window ->
            val tv_hint = window.contentView.findViewById<TextView>(R.id.tv_guide_hint)
            tv_hint.text = text
            // Measuring without bounds gives the bubble's natural size, which the triangle margin
            // and the offsets below need.
            window.contentView.measure(
                View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED
            )
            // The triangle x is half the bubble width, minus 6 scaled by density.
            // With an anchor of 200px, a bubble of 120px and a scale of 2, that is 60 - 12 = 48.
            val margin = if (anchorView.measuredWidth > window.contentView.measuredWidth) {
                window.contentView.measuredWidth / 2f - DisplayUtils.scaleByDensity(6)
            } else {
                window.contentView.measuredWidth / 2f - DisplayUtils.scaleByDensity(6)
            }
            window.contentView.findViewById<TriangleView>(R.id.triangle_view_bottom).x = margin
            window.contentView.findViewById<TriangleView>(R.id.triangle_view_top).x = margin
            // 显示PopupWindow为了能够居中显示，所以特地这样计算
            window.showAsDropDown(
                anchorView,
                (anchorView.measuredWidth - window.contentView.measuredWidth) / 2,
                if (showBelow) {
                    // The x offset centers the bubble: a 200px anchor and a 120px bubble give (200
                    // - 120) / 2 = 40. For y, 0 places the bubble right under the anchor. The
                    // other branch lifts it by the anchor plus bubble height, for example -(60 +
                    // 80) = -140, so the bubble's bottom meets the anchor's top.
                    0
                } else
                    -(anchorView.measuredHeight + window.contentView.measuredHeight)
            )

            // 3秒后自动关闭
            handler?.sendEmptyMessageDelayed(1, 3000)
            // The sway starts after the bubble is shown and lasts until the bubble is dismissed.
            popupWindow?.contentView?.startAnimation(createAnimation())
        }
    }


    /**
     * 展示帮助指引提示框，默认5秒后销毁
     */
    fun showHintFor(text: String, duration: Long = 5000) {
        //activity已不可用时直接释放
        if (LoadingDialogManager.isActivityGone(context as Activity)) {
            release()
            return
        }
        if (context is LifecycleOwner) {
            lifecycleOwner = context
            context.lifecycle.addObserver(this)
        }
        createPopWindow()
        handler?.removeMessages(1)
        //查找控件
        popupWindow?.let { window ->
            val tv_hint = window.contentView.findViewById<TextView>(R.id.tv_guide_hint)
            tv_hint.text = text

            window.contentView.measure(
                View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED
            )
            // This variant has no pointer, because the bubble sits over the anchor. The y offset
            // of -(anchor + bubble) / 2 centers it vertically: a 60px anchor and an 80px bubble
            // give -70, which puts the bubble's middle on the anchor's middle.
            window.contentView.findViewById<TriangleView>(R.id.triangle_view_bottom).visibility = View.INVISIBLE
            window.contentView.findViewById<TriangleView>(R.id.triangle_view_top).visibility = View.INVISIBLE
            // 显示PopupWindow为了能够居中显示，所以特地这样计算
            window.showAsDropDown(
                anchorView,
                (anchorView.measuredWidth - window.contentView.measuredWidth) / 2,
                -(anchorView.measuredHeight + window.contentView.measuredHeight) / 2
            )

            // duration毫秒后自动关闭
            handler?.sendEmptyMessageDelayed(1, duration)
            popupWindow?.contentView?.startAnimation(createAnimation())
        }
    }

    private fun createAnimation(): Animation {
        // Moves 15px up and down around its place, reversing every 400ms with no end.
        return TranslateAnimation(0f, 0f, -15f, 15f).apply {
            repeatMode = TranslateAnimation.REVERSE //来回往返移动
            repeatCount = TranslateAnimation.INFINITE
            duration = 400
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Only ON_DESTROY is handled; release also unregisters this observer.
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
