/*
 * Routes the storage-permission result for HomeActivity request code 0; other codes are ignored.
 */
package app.home

import android.Manifest
import com.norsalor.camera.home.HomeActivity
import permissions.dispatcher.PermissionUtils

internal fun HomeActivity.onHomeStoragePermissionResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        0 -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                // 获取权限成功
                onMeTabClicked()
            } else {
                // 申请权限被拒绝
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *storagePermissions)) {
                    // shouldShowRequestPermissionRationale is false, for example, after the user
                    // has blocked further prompts, and only then is the tip shown; any other
                    // denial still calls onMeTabClicked, just as a grant does.
                    showStoragePermissionTip()
                } else {
                    onMeTabClicked()
                }
            }
        }
    }
}

private val storagePermissions = arrayOf(
    Manifest.permission.WRITE_EXTERNAL_STORAGE
)
