/*
 * Gates emptyFun behind storage permission for HomeSingleTypeListActivity with request code 3.
 * emptyFunWithPermission calls it directly when the permission is held or requests it, and the
 * result handler calls it after a grant; other codes are ignored.
 */
package app.home

import android.Manifest
import androidx.core.app.ActivityCompat
import com.norsalor.camera.home.HomeSingleTypeListActivity
import permissions.dispatcher.PermissionUtils

internal fun HomeSingleTypeListActivity.onHomeSingleTypeStoragePermissionResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        3 -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                // 获取权限成功
                this.emptyFun()
            } else {
                // 申请权限被拒绝
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *storagePermissions)) {
                    // A denial with no rationale to show leads to showStoragePermissionTip; a
                    // denial that can still be explained calls requestPermissions.
                    this.showStoragePermissionTip()
                } else {
                    this.requestPermissions()
                }
            }
        }
    }
}

internal fun HomeSingleTypeListActivity.emptyFunWithPermission() {
    // The request is made with code 3, the only code the handler above acts on.
    if (PermissionUtils.hasSelfPermissions(this, *storagePermissions)) {
        // 已有权限
        this.emptyFun()
    } else {
        // 申请权限
        ActivityCompat.requestPermissions(this, storagePermissions, 3)
    }
}

private val storagePermissions = arrayOf(
    Manifest.permission.WRITE_EXTERNAL_STORAGE
)
