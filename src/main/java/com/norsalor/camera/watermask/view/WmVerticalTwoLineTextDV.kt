/*
 * Shows a title and a description as vertical columns, built by putting a newline after each
 * character. initView takes a WaterMultiLineBean and strips its newlines. It then picks one of two
 * layouts by type, hides the other, sizes the title by its length and writes the converted text.
 * getDefaultLocateImpl places the view near the top-right of the anchor id, and a tap opens
 * ThreeLineEditor2 on the same bean.
 */
package com.norsalor.camera.watermask.view

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.util.DisplayUtils
import app.watermask.edit.ThreeLineEditor2
import com.norsalor.camera.R
import com.norsalor.camera.watermask.bean.BaseWaterBean
import com.norsalor.camera.watermask.bean.WaterMultiLineBean

/**
 * 竖排双行文本
 */
class WmVerticalTwoLineTextDV(
    context: Context,
    waterBean: BaseWaterBean
) : DragView(context, waterBean) {

    /**
     * The cast runs at construction, so a bean of any other type throws ClassCastException before
     * initView runs; initView then repeats the cast.
     */
    private var cuurBean: WaterMultiLineBean = waterBean as WaterMultiLineBean

    override fun getDefaultLocateImpl(topToTop: Int): ConstraintLayout.LayoutParams {
        val params = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
        params.topToTop = topToTop
        params.rightToRight = topToTop
        params.topMargin = DisplayUtils.scaleByDensity(49)
        params.rightMargin = DisplayUtils.scaleByDensity(16)
        return params
    }

    /**
     * Returns true for any char outside the listed ranges. These include the surrogate halves
     * U+D800 to U+DFFF that Kotlin strings use for characters above U+FFFF, which lets
     * changeTextToVertical keep such a pair together on one line.
     */
    private fun isEmojiCharacter(codePoint: Char): Boolean {
        return !(codePoint == '\u0000'
                || codePoint == '\t'
                || codePoint == '\n'
                || codePoint == '\r'
                || ' ' <= codePoint && codePoint <= '\uD7FF'
                || '\uE000' <= codePoint && codePoint <= '\uFFFD'
                || 0x10000 <= codePoint.code && codePoint.code <= 0x10FFFF)
    }

    private fun changeTextToVertical(text: String): String {
        if (text.isEmpty()) return ""
        val stringBuilder = StringBuilder()
        var i = 0
        // 竖排文字
        while (i < text.length) {
            // A flagged char is written together with the char after it before the newline; if it
            // is the last char, nothing is written for it.
            if (isEmojiCharacter(text[i])) {
                if (i + 1 < text.length) {
                    stringBuilder.append(text[i])
                    stringBuilder.append(text[i + 1])
                    stringBuilder.append('\n')
                    i++
                }
            } else {
                stringBuilder.append(text[i]).append('\n')
            }
            i++
        }
        // Removes the trailing newline: for "AB" the loop builds A, newline, B, newline, and the
        // result is A, newline, B. An empty builder has lastIndex -1 and is left alone.
        if (stringBuilder.lastIndex > 0) {
            stringBuilder.deleteCharAt(stringBuilder.lastIndex)
        }
        return stringBuilder.toString()
    }

    override fun initView() {
        cuurBean = waterBean as WaterMultiLineBean
        // Newlines are removed first, so the length test counts chars without line breaks and the
        // only breaks shown are the ones changeTextToVertical adds.
        val title = cuurBean.title.replace("\n", "")
        if (cuurBean.type == 1) {
            findViewById<ConstraintLayout>(R.id.cl_type2).visibility = View.GONE
            // 当title小于等于10个字的时候，标题字号 25，大于10个字为20
            if (title.length <= 10) {
                findViewById<TextView>(R.id.tv_title).setTextSize(
                    TypedValue.COMPLEX_UNIT_DIP,
                    25f
                )
            } else {
                findViewById<TextView>(R.id.tv_title).setTextSize(
                    TypedValue.COMPLEX_UNIT_DIP,
                    20f
                )
            }
            findViewById<TextView>(R.id.tv_title).text = changeTextToVertical(title)
            findViewById<TextView>(R.id.tv_des).text =
                changeTextToVertical(cuurBean.content.replace("\n", ""))
        } else {
            findViewById<ConstraintLayout>(R.id.cl_type1).visibility = View.GONE
            // Every type other than 1 uses the second layout, whose limit is 12 chars, so an
            // 11-char title gets 22 here but 20 in the first layout.
            if (title.length <= 12) {
                findViewById<TextView>(R.id.tv_title2).setTextSize(
                    TypedValue.COMPLEX_UNIT_DIP,
                    22f
                )
            } else {
                findViewById<TextView>(R.id.tv_title2).setTextSize(
                    TypedValue.COMPLEX_UNIT_DIP,
                    20f
                )
            }
            findViewById<TextView>(R.id.tv_title2).text = changeTextToVertical(title)
            findViewById<TextView>(R.id.tv_des2).text =
                changeTextToVertical(cuurBean.content.replace("\n", ""))
        }
    }

    override fun checkoutMode(isDarkMode: Boolean) {}

    override fun onClick() {
        super.onClick()
        ThreeLineEditor2(context, cuurBean).show2(iEditPopListener)
    }

    override fun getLayoutId(): Int {
        return 2131493203
    }
}
