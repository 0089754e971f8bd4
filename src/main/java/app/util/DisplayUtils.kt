package app.util

import android.content.res.Resources

/**
 * dp to pixel conversion from the display density. The system resources are used, so these work
 * before any Context is at hand (static fields of views).
 */
object DisplayUtils {

    private val density: Float
        get() = Resources.getSystem().displayMetrics.density

    /** dp value to pixels, rounded to the nearest pixel. */
    @JvmStatic
    fun scaleByDensity(dp: Int): Int = (dp * density + 0.5f).toInt()

    @JvmStatic
    fun dpToPx(dp: Float): Int = (dp * density + 0.5f).toInt()
}
