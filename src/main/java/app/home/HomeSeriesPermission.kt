/*
 * Gates downloadPic behind storage permission for HomeSeriesActivity using request code 2.
 * downloadPicWithPermission downloads at once or asks for the permission, and the result handler
 * downloads after a grant; other codes are ignored.
 */
package app.home

import android.Manifest
import androidx.core.app.ActivityCompat
import com.norsalor.camera.home.HomeSeriesActivity
import permissions.dispatcher.PermissionUtils

internal fun HomeSeriesActivity.onHomeSeriesStoragePermissionResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        2 -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                // 获取权限成功
                downloadPic()
            } else {
                // 申请权限被拒绝
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *storagePermissions)) {
                    // When the system would show no rationale, showStoragePermissionRationale
                    // runs; otherwise requestStoragePermission is called.
                    this.showStoragePermissionRationale()
                } else {
                    this.requestStoragePermission()
                }
            }
        }
    }
}

internal fun HomeSeriesActivity.downloadPicWithPermission() {
    // The request goes through ActivityCompat with code 2, so the activity's
    // onRequestPermissionsResult has to pass that code on for the handler above to run.
    if (PermissionUtils.hasSelfPermissions(this, *storagePermissions)) {
        // 已有权限
        downloadPic()
    } else {
        // 申请权限
        ActivityCompat.requestPermissions(this, storagePermissions, 2)
    }
}

private val storagePermissions = arrayOf(
    Manifest.permission.WRITE_EXTERNAL_STORAGE
)
