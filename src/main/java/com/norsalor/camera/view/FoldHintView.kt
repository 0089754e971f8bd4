/*
 * A hint bar whose text slides and fades in or out beside an icon that toggles it. It starts
 * expanded. A throttled icon click flips the state through setExpanded, which first jumps any
 * running show or hide animation to its end so the two never run together. expand and collapse
 * swap the icon drawable and animate alpha and translationX over 350 ms. They record the new state
 * at once, not when the animation ends.
 */
package com.norsalor.camera.view

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.norsalor.camera.R

class FoldHintView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private var expanded = true
    private val showAnimator = AnimatorSet()
    private val hideAnimator = AnimatorSet()
    private val animDuration = 350L
    private val hintView: TextView
    private val iconView: ImageView

    init {
        LayoutInflater.from(context).inflate(R.layout.view_fold_hint, this, true)
        hintView = findViewById(R.id.tv_hint)
        iconView = findViewById(R.id.icon)
        // Clicks within 800 ms of the previous one are ignored
        iconView.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - iconView.lastClickTime > 800L || iconView is Checkable) {
                iconView.lastClickTime = currentTimeMillis
                setExpanded(!expanded)
            }
        }
    }

    fun expand() {
        // Returning early when the bar is already expanded keeps repeated calls from restarting
        // the animation.
        if (expanded) {
            return
        }
        hintView.visibility = View.VISIBLE
        iconView.background = context.getDrawable(R.drawable.ic_hint)
        val alpha = ObjectAnimator.ofFloat(hintView, "alpha", 0f, 1f)
        // The text starts shifted right by its own width and slides back to about 1 px. For
        // example, a 200 px wide hint moves from 200 to 1.
        val offset = ObjectAnimator.ofFloat(hintView, "translationX", hintView.width.toFloat(), 1f)
        showAnimator.play(alpha).with(offset)
        showAnimator.duration = animDuration
        showAnimator.start()
        expanded = true
    }

    fun collapse() {
        if (!expanded) {
            return
        }
        iconView.background = context.getDrawable(R.drawable.ic_hint_close)
        // Mirrors expand: the text slides out by its width while fading, but stays VISIBLE at zero
        // alpha.
        val offset = ObjectAnimator.ofFloat(hintView, "translationX", 1f, hintView.width.toFloat())
        val alpha = ObjectAnimator.ofFloat(hintView, "alpha", 1f, 0f)
        hideAnimator.play(offset).with(alpha)
        hideAnimator.duration = animDuration
        hideAnimator.start()
        expanded = false
    }

    fun setText(s: String) {
        hintView.text = s
    }

    fun setExpanded(value: Boolean) {
        if (showAnimator.isRunning) {
            showAnimator.end()
        }
        if (hideAnimator.isRunning) {
            hideAnimator.end()
        }
        if (value) {
            expand()
        } else {
            collapse()
        }
    }
}
