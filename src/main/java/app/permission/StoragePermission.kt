/*
 * Handles permission results for StartPageActivity: for request code 8, checkReady runs only when
 * verifyPermissions accepts the grant results; other codes are ignored.
 */
package app.permission

import android.Manifest
import com.norsalor.camera.activity.StartPageActivity

val storagePermissions = arrayOf(
    Manifest.permission.WRITE_EXTERNAL_STORAGE,
)

fun StartPageActivity.onRequestPermissionsResult(
    requestCode: Int,
    grantResults: IntArray
) {
    when (requestCode) {
        8 -> {
            if (permissions.dispatcher.PermissionUtils.verifyPermissions(*grantResults)) {
                checkReady()
            }
        }
    }
}
