// Stand-in for Matisse (com.zhihu.matisse), not served by any registry: taking a photo with the
// camera app into a new MediaStore entry, and scanning a file into MediaStore.
package com.zhihu.matisse.internal.utils

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.zhihu.matisse.internal.entity.CaptureStrategy

/**
 * This class inserts the photo's MediaStore row itself, where Matisse creates a file and shares it
 * through the capture strategy's FileProvider authority.
 */
class MediaStoreCompat(private val activity: Activity?) {
    private var captureStrategy: CaptureStrategy? = null
    private var currentPhotoUri: Uri? = null
    private var currentPhotoPath: String? = null

    fun setCaptureStrategy(strategy: CaptureStrategy?) {
        captureStrategy = strategy
    }

    fun dispatchCaptureIntent(context: Context?, requestCode: Int) {
        val host = context as? Activity ?: activity ?: return
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg")
            put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
            val dir = captureStrategy?.directory
            if (Build.VERSION.SDK_INT >= 29 && !dir.isNullOrEmpty()) {
                put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + dir)
            }
        }
        val uri = host.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return
        currentPhotoUri = uri
        currentPhotoPath = host.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)
            ?.use { if (it.moveToFirst()) it.getString(0) else null }
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, uri)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        if (intent.resolveActivity(host.packageManager) != null) host.startActivityForResult(intent, requestCode)
    }

    /**
     * Before any capture this gives Uri.EMPTY, where Matisse's gives null.
     */
    fun getCurrentPhotoUri(): Uri = currentPhotoUri ?: Uri.EMPTY

    fun getCurrentPhotoPath(): String = currentPhotoPath ?: ""
}

class SingleMediaScanner(context: Context, path: String, listener: ScanListener?) {

    interface ScanListener {
        fun onScanFinish()
    }

    init {
        MediaScannerConnection.scanFile(context.applicationContext, arrayOf(path), null) { _, _ ->
            listener?.onScanFinish()
        }
    }
}
