/*
 * Full-screen guide popup that plays a GIF once, then counts down five seconds and closes itself.
 * The GIF is sized to the screen width with a fixed aspect ratio and shifted upward by a third of
 * its height. Once Glide delivers it, its loop count is set to one, and an animation callback
 * starts the countdown when playback ends. Two buttons, each ignoring repeat taps within 800 ms,
 * cancel the countdown and dismiss; the jump one first opens MainActivity.
 */
package com.norsalor.camera.home

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView

import androidx.vectordrawable.graphics.drawable.Animatable2Compat

import com.bumptech.glide.load.resource.gif.GifDrawable
import com.norsalor.camera.App
import com.norsalor.camera.R
import com.norsalor.camera.main.MainActivity
import com.norsalor.camera.view.ScaleImageView
import com.lxj.xpopup.impl.FullScreenPopupView

import app.login.share.TickCountdown
import app.util.DisplayUtils
import app.util.TrackingState


import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.lxj.xpopup.animator.PopupAnimator
import com.lxj.xpopup.animator.ScaleAlphaAnimator
import com.lxj.xpopup.enums.PopupAnimation.ScaleAlphaFromCenter

class HomeGuideDialog(context: Context) : FullScreenPopupView(context) {
    override fun getImplLayoutId(): Int = 2131492961
    /**
     * Total 5000 ms with a tick every 1000 ms. Each tick updates the label, and finishing calls
     * dismiss(). It only starts once the GIF has ended.
     */
    private val countDownTimer = TickCountdown(
        5000,
        1000,
        { setCountdownText(it) },
        { dismiss() })

    private fun setCountdownText(l: Long) {
        // Integer division drops the remainder and then adds one: 3999 shows "4s", 1000 shows "2s"
        // and 999 shows "1s".
        findViewById<TextView>(R.id.tv).text = (l / 1000 + 1).toString() + "s后自动跳过"
    }

    override fun getPopupAnimator(): PopupAnimator {
        return ScaleAlphaAnimator(this.popupContentView, ScaleAlphaFromCenter)
    }

    override fun onCreate() {
        super.onCreate()
        // Keeps a 1092:1080 width-to-height ratio, so a screen 1092 px wide gives an image 1080 px
        // tall.
        val imageHeight = App.getScreenWidth() * 1080 / 1092f
        // Starts from 190 dp and moves the image up by a third of its height. If dpToPx(190f)
        // returns 570 and the height is 1080, the margin is 570 − 356.4 = 213.6, which is
        // truncated to 213 below.
        val topMargin = DisplayUtils.dpToPx(190f) - imageHeight * 0.33
        findViewById<ScaleImageView>(R.id.iv_guide).setSize(App.getScreenWidth(), imageHeight.toInt())
        findViewById<ScaleImageView>(R.id.iv_guide).setMarginTop(topMargin.toInt())
        Glide.with(this)
            .asGif()
            .load(2131231017)
            .override(App.getScreenWidth(), imageHeight.toInt())
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .listener(object : RequestListener<GifDrawable> {
                override fun onResourceReady(
                    resource: GifDrawable,
                    model: Any?,
                    target: Target<GifDrawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    // A single loop lets playback end so that onAnimationEnd fires. That callback
                    // is the only place the countdown starts.
                    resource.setLoopCount(1)
                    resource.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
                        override fun onAnimationStart(drawable: Drawable?) {}
                        override fun onAnimationEnd(drawable: Drawable?) {
                            countDownTimer.start()
                        }
                    })
                    // Returning false lets Glide put the drawable into iv_guide as usual.
                    return false
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<GifDrawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // On failure the countdown never starts, so the dialog stays open until one of
                    // the buttons is tapped.
                    return false
                }
            })
            .into(findViewById<ScaleImageView>(R.id.iv_guide))
        val btn: View = findViewById<ImageView>(R.id.iv_btn)
        btn.setOnClickListener {
            // 800ms 内重复点击无效
            val currentTimeMillis = System.currentTimeMillis()
            // lastClickTime is stored on the view itself. A tap 500 ms after the last accepted one
            // fails the 800 ms check and is dropped.
            if (currentTimeMillis - btn.lastClickTime > 800 || btn is Checkable) {
                btn.lastClickTime = currentTimeMillis
                TrackingState.trackEvent(context, "guidePage_click_ok")
                // Cancelled first so the countdown's finish callback cannot call dismiss() a second
                // time.
                countDownTimer.cancel()
                dismiss()
            }
        }
        val jump: View = findViewById(R.id.view_jump)
        jump.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - jump.lastClickTime > 800 || jump is Checkable) {
                jump.lastClickTime = currentTimeMillis
                TrackingState.trackEvent(context, "guidePage_click_shoot")
                context.startActivity(Intent(context, MainActivity::class.java))
                countDownTimer.cancel()
                dismiss()
            }
        }
    }
}
