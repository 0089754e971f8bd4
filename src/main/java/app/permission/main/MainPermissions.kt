/*
 * Extension functions on MainActivity that check audio, camera and storage permissions, running
 * the matching action when granted or asking the system otherwise. Each request uses its own code
 * (4, 5, 6). onRequestPermissionsResult routes the system's answer by that code, either to the
 * same action or to a denial handler.
 */
package app.permission.main

import android.Manifest
import androidx.core.app.ActivityCompat
import com.norsalor.camera.main.MainActivity
import permissions.dispatcher.PermissionUtils

/**
 * MainActivity 的权限请求扩展：录音、相机、存储。
 */

private val AUDIO_PERMISSIONS = arrayOf(Manifest.permission.RECORD_AUDIO)
private val CAMERA_PERMISSIONS = arrayOf(Manifest.permission.CAMERA)
private val STORAGE_PERMISSIONS = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

/** 检查录音权限；已授权时直接执行，否则发起请求 */
fun MainActivity.afterHasPermissionAudioWithPermissionCheck() {
  if (PermissionUtils.hasSelfPermissions(this, *AUDIO_PERMISSIONS)) {
    resetCaptureView()
  } else {
    // The code 4 must match the branch in onRequestPermissionsResult that resumes this flow.
    ActivityCompat.requestPermissions(this, AUDIO_PERMISSIONS, 4)
  }
}

/** 检查相机权限；已授权时直接执行，否则发起请求 */
fun MainActivity.afterPermissionWithPermissionCheck() {
  if (PermissionUtils.hasSelfPermissions(this, *CAMERA_PERMISSIONS)) {
    handleIntent()
  } else {
    ActivityCompat.requestPermissions(this, CAMERA_PERMISSIONS, 5)
  }
}

/** 统一处理系统权限回调 */
fun MainActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
  // Request codes not listed here are ignored.
  when (requestCode) {
    // verifyPermissions needs every result granted, and an empty result array is treated as
    // denied.
    4 -> if (PermissionUtils.verifyPermissions(*grantResults)) {
      resetCaptureView()
    } else if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *AUDIO_PERMISSIONS)) {
      // A false rationale after a denial usually means the user chose not to be asked again.
      showMicPermissionDenied()
    } else {
      onAudioPermissionDenied()
    }

    5 -> if (PermissionUtils.verifyPermissions(*grantResults)) {
      handleIntent()
    } else if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *CAMERA_PERMISSIONS)) {
      showPermissionOverlay()
    } else {
      onCameraPermissionDenied()
    }

    6 -> if (PermissionUtils.verifyPermissions(*grantResults)) {
      prepareCapture()
    } else if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *STORAGE_PERMISSIONS)) {
      showAlbumPermissionDenied()
    } else {
      onStoragePermissionDenied()
    }
  }
}

/** 拍照前校验存储权限 */
fun MainActivity.onStartTakePhotoWithPermissionCheck() {
  if (PermissionUtils.hasSelfPermissions(this, *STORAGE_PERMISSIONS)) {
    prepareCapture()
  } else {
    ActivityCompat.requestPermissions(this, STORAGE_PERMISSIONS, 6)
  }
}
