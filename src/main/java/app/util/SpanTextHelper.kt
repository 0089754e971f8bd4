package app.util

import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan

/**
 * Small text helpers.
 */
object SpanTextHelper {

    /**
     * The text with one Typeface style (0 normal, 1 bold, ...) over its whole length; null for
     * empty text.
     */
    fun createStyledText(text: String, style: Int): CharSequence? {
        if (text.isEmpty()) return null
        val spannable = SpannableString(text)
        spannable.setSpan(StyleSpan(style), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }

    fun containsDigit(text: String): Boolean = text.any { it.isDigit() }
}
