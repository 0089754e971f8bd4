// Stand-in for XPopup (com.lxj.xpopup), not served by any registry: the show animation of a popup
// (getPopupAnimator) and the scale-and-fade one.
package com.lxj.xpopup.animator

import android.view.View
import com.lxj.xpopup.enums.PopupAnimation

abstract class PopupAnimator(val targetView: View?, val popupAnimation: PopupAnimation?) {
    abstract fun initAnimator()
    abstract fun animateShow()
}

/** Grows from 80 % and fades in around the view's centre. */
class ScaleAlphaAnimator(target: View?, popupAnimation: PopupAnimation?) : PopupAnimator(target, popupAnimation) {
    override fun initAnimator() {
        targetView?.apply {
            alpha = 0f
            scaleX = 0.8f
            scaleY = 0.8f
        }
    }

    override fun animateShow() {
        targetView?.animate()?.alpha(1f)?.scaleX(1f)?.scaleY(1f)?.setDuration(250)?.start()
    }
}
