// Stand-in for XPopup (com.lxj.xpopup), not served by any registry: popups placed in the middle,
// at the bottom, at an offset, or next to a view (atView, popupPosition).
package com.lxj.xpopup.core

import android.content.Context
import android.view.Gravity
import android.view.View
import com.lxj.xpopup.enums.PopupPosition

open class CenterPopupView(context: Context) : BasePopupView(context)

open class BottomPopupView(context: Context) : BasePopupView(context) {
    override fun contentParams(): LayoutParams =
        LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
}

/** Placed offsetY from the top; left-aligned or centred (isCenterHorizontal). */
open class PositionPopupView(context: Context) : BasePopupView(context) {
    override fun contentParams(): LayoutParams =
        LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.START)

    override fun placeContent(frame: View) {
        val info = info()
        frame.translationX = if (info.isCenterHorizontal) (width - frame.width) / 2f else 0f
        frame.translationY = info.offsetY.toFloat()
    }
}

/** Placed below atView, or above it for PopupPosition.Top or when there is no room below. */
open class AttachPopupView(context: Context) : BasePopupView(context) {
    override fun contentParams(): LayoutParams =
        LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.START)

    override fun placeContent(frame: View) {
        val info = info()
        val anchor = info.atView ?: return
        val anchorLoc = IntArray(2)
        val ownLoc = IntArray(2)
        anchor.getLocationInWindow(anchorLoc)
        getLocationInWindow(ownLoc)
        val top = anchorLoc[1] - ownLoc[1]
        val bottom = top + anchor.height
        val above = info.popupPosition == PopupPosition.Top ||
                (info.popupPosition == null && bottom + frame.height > height && top >= frame.height)
        frame.translationY = ((if (above) top - frame.height else bottom) + info.offsetY).toFloat()
        frame.translationX = (anchorLoc[0] - ownLoc[0]).coerceIn(0, maxOf(0, width - frame.width)).toFloat()
    }
}
