/*
 * Gates opening Matisse behind storage permission. openMatisseWithPermission opens it at once if
 * the permission is held and otherwise requests it with code 1. The result handler opens it on a
 * grant, calls requestOpenMatisse while a rationale can still be shown, and shows the settings
 * dialog otherwise.
 */
package app.home

import android.Manifest
import com.norsalor.camera.home.HomeMainPageFragment
import permissions.dispatcher.PermissionUtils

internal fun HomeMainPageFragment.onHomeMainStoragePermissionResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        1 -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                // 获取权限成功
                openMatisse()
            } else {
                // 申请权限被拒绝
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *storagePermissions)) {
                    showPermissionSettingDialog()
                } else {
                    requestOpenMatisse()
                }
            }
        }
    }
}

internal fun HomeMainPageFragment.openMatisseWithPermission() {
    val context = requireActivity()
    // Fragment.requestPermissions delivers the result to this fragment's
    // onRequestPermissionsResult rather than the activity's.
    if (PermissionUtils.hasSelfPermissions(context, *storagePermissions)) {
        // 已有权限
        openMatisse()
    } else {
        // 申请权限
        requestPermissions(storagePermissions, 1)
    }
}

private val storagePermissions = arrayOf(
    Manifest.permission.WRITE_EXTERNAL_STORAGE
)
