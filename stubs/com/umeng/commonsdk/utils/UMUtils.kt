// Stands in for Umeng's UMUtils (com.umeng.umsdk:common; see UMConfigure.kt). The Umeng id is
// assigned by Umeng's servers, which are not reached, so there is none.
package com.umeng.commonsdk.utils

import android.content.Context

object UMUtils {
    @JvmStatic
    fun getUMId(context: Context): String? = null
}
