package lib.camera.app.watermark

/**
 * Text helpers for watermark views.
 */
object TextUtils {

    /** The first maxLength characters of text. */
    fun truncate(text: String, maxLength: Int): String =
        if (text.length > maxLength) text.substring(0, maxLength) else text
}
