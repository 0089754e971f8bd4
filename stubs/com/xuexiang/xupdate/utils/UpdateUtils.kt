// Stands in for XUpdate's UpdateUtils (com.xuexiang.xupdate.utils): the installed version code.
package com.xuexiang.xupdate.utils

import android.content.Context
import android.content.pm.PackageManager

object UpdateUtils {
    @JvmStatic
    @Suppress("DEPRECATION")
    fun getVersionCode(context: Context): Int {
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            -1
        }
    }
}
