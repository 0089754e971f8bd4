/*
 * Text view that fades in while sliding horizontally from one view width away, replacing any slide
 * still running.
 */
package com.norsalor.camera.view

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class ScrollText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var animatorSet = AnimatorSet()

    fun cancelAnimation() {
        animatorSet.cancel()
    }

    /**
     * A location of zero or less starts the text one width to the left, and a positive location
     * starts it to the right. It ends at translationX 1 and full opacity after 400 ms.
     */
    fun slideIn(location: Int) {
        var x = width.toFloat()
        if (location <= 0) {
            x = -x
        }
        animatorSet.cancel()
        animatorSet = AnimatorSet()
        val enterLeftAlpha = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f)
        val startMove = ObjectAnimator.ofFloat(this, "translationX", x, 1f)
        animatorSet.play(enterLeftAlpha).with(startMove)
        //时间
        animatorSet.duration = 400
        //开始动画
        animatorSet.start()
    }

}
