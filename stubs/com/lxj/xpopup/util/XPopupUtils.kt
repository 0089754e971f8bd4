// Stand-in for XPopup (com.lxj.xpopup), not served by any registry: the helpers popups call
// (edit fields of a view tree, the app height, lifting a popup above the keyboard).
package com.lxj.xpopup.util

import android.content.Context
import android.graphics.Rect
import android.view.ViewGroup
import android.widget.EditText
import com.lxj.xpopup.core.AttachPopupView
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.PositionPopupView

object XPopupUtils {

    @JvmStatic
    fun findAllEditText(list: ArrayList<EditText>, group: ViewGroup) {
        for (i in 0 until group.childCount) {
            val child = group.getChildAt(i)
            if (child is EditText && child.visibility == ViewGroup.VISIBLE) list.add(child)
            else if (child is ViewGroup) findAllEditText(list, child)
        }
    }

    @JvmStatic
    fun getAppHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    /** Lifts the popup's content so its bottom stays above the keyboard; 0 puts it back. */
    @JvmStatic
    fun moveUpToKeyboard(keyboardHeight: Int, popupView: BasePopupView) {
        if (popupView is AttachPopupView || popupView is PositionPopupView) return
        val content = popupView.popupContentView
        if (keyboardHeight <= 0) {
            content.translationY = 0f
            return
        }
        val visible = Rect()
        popupView.getWindowVisibleDisplayFrame(visible)
        val location = IntArray(2)
        popupView.getLocationOnScreen(location)
        val overlap = location[1] + content.bottom - visible.bottom
        content.translationY = if (overlap > 0) -overlap.toFloat() else 0f
    }
}
