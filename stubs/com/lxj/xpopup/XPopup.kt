// Stand-in for XPopup (com.lxj.xpopup), not served by any registry: the builder the app calls
// (settings, asCustom, asConfirm); the popups show over the activity's content view.
package com.lxj.xpopup

import android.content.Context
import android.view.View
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.PopupInfo
import com.lxj.xpopup.enums.PopupPosition
import com.lxj.xpopup.impl.ConfirmPopupView
import com.lxj.xpopup.interfaces.OnCancelListener
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.lxj.xpopup.interfaces.SimpleCallback

object XPopup {

    /** Takes a nullable context like the Java original; a popup needs one to be shown. */
    class Builder(private val context: Context?) {
        private val info = PopupInfo()

        fun dismissOnBackPressed(value: Boolean) = apply { info.isDismissOnBackPressed = value }
        fun dismissOnTouchOutside(value: Boolean) = apply { info.isDismissOnTouchOutside = value }
        fun hasShadowBg(value: Boolean) = apply { info.hasShadowBg = value }
        fun isDestroyOnDismiss(value: Boolean) = apply { info.isDestroyOnDismiss = value }
        fun enableDrag(value: Boolean) = apply { info.enableDrag = value }
        fun autoOpenSoftInput(value: Boolean) = apply { info.autoOpenSoftInput = value }
        fun moveUpToKeyboard(value: Boolean) = apply { info.isMoveUpToKeyboard = value }
        fun isCenterHorizontal(value: Boolean) = apply { info.isCenterHorizontal = value }
        fun isClickThrough(value: Boolean) = apply { info.isClickThrough = value }
        fun offsetY(value: Int) = apply { info.offsetY = value }
        fun atView(view: View?) = apply { info.atView = view }
        fun popupPosition(position: PopupPosition) = apply { info.popupPosition = position }
        fun setPopupCallback(callback: SimpleCallback) = apply { info.xPopupCallback = callback }

        fun asCustom(popupView: BasePopupView?): BasePopupView {
            popupView!!.popupInfo = info
            return popupView
        }

        fun asConfirm(
            title: CharSequence?, content: CharSequence?,
            confirmListener: OnConfirmListener?, cancelListener: OnCancelListener?
        ): ConfirmPopupView = asConfirm(title, content, null, null, confirmListener, cancelListener, false)

        fun asConfirm(
            title: CharSequence?, content: CharSequence?,
            cancelBtnText: CharSequence?, confirmBtnText: CharSequence?,
            confirmListener: OnConfirmListener?, cancelListener: OnCancelListener?,
            isHideCancel: Boolean
        ): ConfirmPopupView {
            val popup = ConfirmPopupView(context!!)
            popup.setTitleContent(title, content)
            popup.setCancelText(cancelBtnText)
            popup.setConfirmText(confirmBtnText)
            popup.setListener(confirmListener, cancelListener)
            popup.isHideCancel = isHideCancel
            popup.popupInfo = info
            return popup
        }
    }
}
