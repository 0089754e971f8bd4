// Stands in for ToastUtils' IToastStyle (com.hjq.toast), which no registry here serves: the look
// of the toast that ToastUtils.init is given.
package com.hjq.toast

interface IToastStyle {
    fun getBackgroundColor(): Int

    fun getTextColor(): Int

    fun getZ(): Int

    fun getCornerRadius(): Int

    fun getPaddingTop(): Int

    fun getTextSize(): Float

    fun getPaddingStart(): Int
}
