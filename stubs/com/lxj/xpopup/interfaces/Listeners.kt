// Stand-in for XPopup (com.lxj.xpopup), not served by any registry: confirm/cancel listeners of the
// confirm popup and the dismiss callback of a builder.
package com.lxj.xpopup.interfaces

import com.lxj.xpopup.core.BasePopupView

fun interface OnConfirmListener {
    fun onConfirm()
}

fun interface OnCancelListener {
    fun onCancel()
}

open class SimpleCallback {
    open fun onDismiss(popupView: BasePopupView?) {}
}
