package app.asset.crop

import com.norsalor.camera.watermask.photo.CropImageView

/**
 * Shared input of the crop screen: the picture to crop and who hears the result.
 */
class CropImageConfig private constructor() {

    var imagePath: String? = null
    var callback: CropImageView.CropCallback? = null

    companion object {
        private val instance = CropImageConfig()

        fun getInstance(): CropImageConfig = instance
    }
}
