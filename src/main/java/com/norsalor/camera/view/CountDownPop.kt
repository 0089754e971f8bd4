/*
 * Shows a full-screen popup that counts down once per second, then calls a listener and closes
 * itself. startCountDown sets the count, shows the popup and runs the first tick. Each tick either
 * shows the number and posts the next tick through a handler, or finishes. The popup follows its
 * Lifecycle: pausing drops pending ticks and resuming posts one at once, so the count freezes
 * while the owner is paused.
 */
package com.norsalor.camera.view

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.os.Message
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.norsalor.camera.R
import java.lang.ref.WeakReference

class CountDownPop(mContext: Context, private val lifecycle: Lifecycle) : PopupWindow.OnDismissListener, LifecycleObserver {
    private val tag = "CountDownPop"
    private var countDown = 0
    private lateinit var bindRootView: View
    private lateinit var mCuurPoupWindow: PopupWindow
    private var listener: CountDownListener? = null
    private val context: Context = mContext
    private var handler: CountDownHandler? = null

    interface CountDownListener {
        fun onFinish()
    }

    /**
     * Holds the popup only weakly, so a queued tick does not keep it alive and is dropped once the
     * popup has been collected.
     */
    class CountDownHandler(private val ref: WeakReference<CountDownPop>) : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            ref.get()?.tick()
        }
    }

    init {
        lifecycle.addObserver(this)
        handler = CountDownHandler(WeakReference(this))
    }

    fun startCountDown(countDown: Int, iCountDownlistener: CountDownListener) {
        this.countDown = countDown
        listener = iCountDownlistener
        bindRootView = LayoutInflater.from(context).inflate(R.layout.pop_count_down, null)
        mCuurPoupWindow = PopupWindow(bindRootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
            isOutsideTouchable = false
            isFocusable = true
            setOnDismissListener(this@CountDownPop)
            animationStyle = R.style.popupAnimation
            setBackgroundDrawable(BitmapDrawable())
            showAtLocation(bindRootView, Gravity.TOP, 0, 0)
        }
        tick()

    }

    /**
     * For a start of 3 it shows 3, 2 and 1 at 0, 1 and 2 seconds, then finishes at 3 seconds.
     */
    fun tick() {
        if (countDown > 0) {
            bindRootView.findViewById<TextView>(R.id.countDownTV).text = countDown.toString()
            handler?.sendEmptyMessageDelayed(0, 1000)
            countDown--
        } else {
            listener?.onFinish()
            mCuurPoupWindow.dismiss()
            lifecycle.removeObserver(this)
            handler?.removeMessages(0)
            // With the handler null, later pause or resume events and stray ticks post nothing.
            handler = null
        }
    }

    override fun onDismiss() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        handler?.removeCallbacksAndMessages(null)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        handler?.sendEmptyMessageDelayed(0, 0)
    }
}
