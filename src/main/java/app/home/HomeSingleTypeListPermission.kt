package app.home

import android.Manifest
import androidx.core.app.ActivityCompat
import com.norsalor.camera.home.HomeSingleTypeListActivity
import l.a.a

internal fun HomeSingleTypeListActivity.onHomeSingleTypeStoragePermissionResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        // Code 3 matches the request made in emptyFunWithPermission, and other codes are ignored.
        3 -> {
            if (a.f(*grantResults)) {
                // 获取权限成功
                this.onHookPlaceholder()
            } else {
                // 申请权限被拒绝
                if (!a.d(this, *storagePermissions)) {
                    this.showStoragePermissionTip()
                } else {
                    this.requestPermissions()
                }
            }
        }
    }
}

/**
 * onHookPlaceholder runs directly when the permission is held. Otherwise it runs from the result
 * callback under code 3.
 */
internal fun HomeSingleTypeListActivity.emptyFunWithPermission() {
    if (a.b(this, *storagePermissions)) {
        // 已有权限
        this.onHookPlaceholder()
    } else {
        // 申请权限
        ActivityCompat.requestPermissions(this, storagePermissions, 3)
    }
}

private val storagePermissions = arrayOf(
    Manifest.permission.WRITE_EXTERNAL_STORAGE
)
