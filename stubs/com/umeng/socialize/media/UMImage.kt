// Stands in for Umeng share's UMImage (com.umeng.socialize.media), which no registry here serves:
// the image to share and its thumbnail.
package com.umeng.socialize.media

import android.content.Context
import android.graphics.Bitmap

class UMImage(context: Context?, val bitmap: Bitmap) {
    var thumbImage: UMImage? = null
        private set

    fun setThumb(thumb: UMImage) {
        thumbImage = thumb
    }
}
