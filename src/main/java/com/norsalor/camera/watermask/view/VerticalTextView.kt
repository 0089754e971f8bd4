/*
 * Lays out and paints the TextView's text itself, in place of the usual horizontal layout.
 * columns() splits the text into columns of single code points. onMeasure sizes the view from the
 * widest character and the longest column, and onDraw paints the columns from right to left,
 * centring each character in its column. Both passes recompute the columns from the current text,
 * so they agree without shared state.
 */
package com.norsalor.camera.watermask.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

/**
 * Draws its text in vertical columns, one character under the other. Each line break starts a new
 * column to the left of the previous one. lineSpacingExtra is the gap between columns.
 */
class VerticalTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Each column as a list of characters; surrogate pairs stay together.
     */
    private fun columns(): List<List<String>> {
        // An empty text still gives one empty column, because split returns a single empty string;
        // maxChars is then 0 and the width is one column.
        return text.toString().split("\n").map { line ->
            val chars = ArrayList<String>()
            var i = 0
            while (i < line.length) {
                // charCount is 2 for a code point above the basic plane, such as an emoji, so i
                // also skips its low surrogate.
                val count = Character.charCount(line.codePointAt(i))
                chars.add(line.substring(i, i + count))
                i += count
            }
            chars
        }
    }

    private fun charHeight(): Float {
        val fm = paint.fontMetrics
        // ascent is negative, so the difference is the full glyph height from the top of the
        // ascent to the bottom of the descent.
        return fm.descent - fm.ascent
    }

    private fun columnWidth(cols: List<List<String>>): Float {
        var w = 0f
        cols.forEach { col -> col.forEach { w = maxOf(w, paint.measureText(it)) } }
        // Falls back to textSize when no character has any width, for example when the text is
        // empty.
        return if (w > 0f) w else textSize
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val cols = columns()
        val colWidth = columnWidth(cols)
        val maxChars = cols.maxOfOrNull { it.size } ?: 0
        // With 3 columns 20 wide and a spacing of 4, the content is 3 * 20 + 2 * 4 = 68 wide, plus
        // the padding.
        val w = (colWidth * cols.size + lineSpacingExtra * (cols.size - 1)).toInt() +
                paddingLeft + paddingRight
        val h = (charHeight() * maxChars).toInt() + paddingTop + paddingBottom
        setMeasuredDimension(
            resolveSize(maxOf(w, suggestedMinimumWidth), widthMeasureSpec),
            resolveSize(maxOf(h, suggestedMinimumHeight), heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        val textPaint = paint
        textPaint.color = currentTextColor
        textPaint.drawableState = drawableState
        val cols = columns()
        val colWidth = columnWidth(cols)
        val charHeight = charHeight()
        val ascent = textPaint.fontMetrics.ascent
        cols.forEachIndexed { index, col ->
            // The first column is the rightmost one.
            val left = width - paddingRight - (colWidth + lineSpacingExtra) * index - colWidth
            // Subtracting the negative ascent puts the first baseline so that the first
            // character's ascent begins at paddingTop.
            var baseline = paddingTop - ascent
            col.forEach {
                // A character narrower than the column is centred in it by half the leftover
                // width.
                canvas.drawText(it, left + (colWidth - textPaint.measureText(it)) / 2, baseline, textPaint)
                baseline += charHeight
            }
        }
    }
}
