// Stands in for ToastUtils (com.hjq.toast.ToastUtils), which no registry here serves: init keeps
// the application and the style the app gives it.
package com.hjq.toast

import android.app.Application

object ToastUtils {
    private var application: Application? = null
    private var style: IToastStyle? = null

    @JvmStatic
    fun init(application: Application, style: IToastStyle) {
        this.application = application
        this.style = style
    }
}
