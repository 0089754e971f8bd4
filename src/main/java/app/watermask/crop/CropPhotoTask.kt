package app.watermask.crop

import android.app.Activity
import android.content.Intent
import android.net.Uri
import app.asset.crop.CropImageConfig
import com.norsalor.camera.watermask.photo.CropImageView
import com.norsalor.camera.watermask.photo.CropImageViewActivity

/**
 * Opens the crop screen for one picture; the result comes back through the callback.
 */
class CropPhotoTask(private val activity: Activity) {

    private var source: Uri? = null
    private var callback: CropImageView.CropCallback? = null

    fun setSource(uri: Uri): CropPhotoTask {
        source = uri
        return this
    }

    fun setCallback(callback: CropImageView.CropCallback): CropPhotoTask {
        this.callback = callback
        return this
    }

    fun execute() {
        val config = CropImageConfig.getInstance()
        config.imagePath = source?.toString()
        config.callback = callback
        activity.startActivity(Intent(activity, CropImageViewActivity::class.java))
    }
}
