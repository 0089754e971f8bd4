/*
 * Delays the poster editor's setup until it can write to external storage. If access is already
 * granted, onPermissionGranted runs at once; otherwise the system is asked using request code 7.
 * The result handler then sends code 7 either back to onPermissionGranted or to the storage hint.
 */
package app.permission2

import android.Manifest
import androidx.core.app.ActivityCompat
import com.norsalor.camera.post.PhotoPosterEditActivity
import permissions.dispatcher.PermissionUtils

val storagePermissions = arrayOf(
    Manifest.permission.WRITE_EXTERNAL_STORAGE)

fun PhotoPosterEditActivity.beforeInitWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *storagePermissions)) {
        this.onPermissionGranted()
    } else {
        ActivityCompat.requestPermissions(
            this,
            storagePermissions,
            7
        )
    }
}

fun PhotoPosterEditActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        7 -> when {
            PermissionUtils.verifyPermissions(*grantResults) -> {
                this.onPermissionGranted()
            }
            // This branch and the else branch show the same hint, so a denial ends the same way
            // whether or not a rationale could still be shown.
            !PermissionUtils.shouldShowRequestPermissionRationale(this, *storagePermissions) -> {
                this.showStoragePermissionHint()
            }
            else -> {
                this.showStoragePermissionHint()
            }
        }
    }
}
