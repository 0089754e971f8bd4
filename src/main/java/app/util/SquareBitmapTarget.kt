/*
 * Adapts a Glide target to a plain callback, passing each ready bitmap to onLoaded; loadThumbnail
 * uses it.
 */
package app.util

import android.graphics.Bitmap
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

class SquareBitmapTarget(private val onLoaded: (Bitmap) -> Unit) : SimpleTarget<Bitmap>() {

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        onLoaded.invoke(resource)
    }
}
