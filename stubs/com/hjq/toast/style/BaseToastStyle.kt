// Stands in for ToastUtils' BaseToastStyle (com.hjq.toast.style): a style over a Context, with
// the dp/sp helpers its subclasses use.
package com.hjq.toast.style

import android.content.Context
import android.util.TypedValue
import com.hjq.toast.IToastStyle

abstract class BaseToastStyle(private val context: Context) : IToastStyle {

    protected fun dp2px(dpValue: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.resources.displayMetrics).toInt()

    protected fun sp2px(spValue: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, context.resources.displayMetrics)
}
