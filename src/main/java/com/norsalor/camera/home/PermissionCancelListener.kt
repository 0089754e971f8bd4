/*
 * Cancel callback for the storage settings dialog; it only shows a fixed message.
 */
package com.norsalor.camera.home

import app.util.CommonUtils
import com.lxj.xpopup.interfaces.OnCancelListener

object PermissionCancelListener : OnCancelListener {

    override fun onCancel() {
        CommonUtils.logMessage("未授予权限，无法打开相册")
    }
}
