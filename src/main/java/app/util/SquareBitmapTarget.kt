package app.util

import android.graphics.Bitmap
import d.c.a.r.j.g_2
import d.c.a.r.k.b_2

class SquareBitmapTarget(private val onLoaded: (Bitmap) -> Unit) : g_2<Bitmap>() {

    /**
     * Forwards the loaded bitmap unchanged and ignores the transition argument.
     */
    override fun b(resource: Bitmap, transition: b_2<in Bitmap>?) {
        onLoaded.invoke(resource)
    }
}
