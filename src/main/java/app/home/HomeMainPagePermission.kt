package app.home

import android.Manifest
import com.norsalor.camera.home.HomeMainPageFragment
import l.a.a

internal fun HomeMainPageFragment.onHomeMainStoragePermissionResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        // Code 1 matches the request made in openMatisseWithPermission.
        1 -> {
            if (a.f(*grantResults)) {
                // 获取权限成功
                openImagePicker()
            } else {
                // 申请权限被拒绝
                if (!a.e(this, *storagePermissions)) {
                    showPermissionDialog()
                } else {
                    requestStoragePermission()
                }
            }
        }
    }
}

internal fun HomeMainPageFragment.openMatisseWithPermission() {
    val context = requireActivity()
    // requireActivity throws if the fragment is not attached, so call this only while it is
    // attached.
    if (a.b(context, *storagePermissions)) {
        // 已有权限
        openImagePicker()
    } else {
        // 申请权限
        requestPermissions(storagePermissions, 1)
    }
}

private val storagePermissions = arrayOf(
    Manifest.permission.WRITE_EXTERNAL_STORAGE
)
