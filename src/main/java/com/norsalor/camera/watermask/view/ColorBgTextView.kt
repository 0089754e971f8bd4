/*
 * Draws a solid rectangle behind each laid-out line of text, sized to that line's text width, and
 * then draws the text over it. The fill color starts as white and can be replaced with a color
 * string.
 */
package com.norsalor.camera.watermask.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

import app.util.DisplayUtils

class ColorBgTextView : AppCompatTextView {
    private val mBgPaint = Paint()
    private var paddingW = 0

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        mBgPaint.color = Color.WHITE
        mBgPaint.isAntiAlias = true
        paddingW = DisplayUtils.scaleByDensity(20)
    }

    private fun drawBg(canvas: Canvas) {
        val lineCount = lineCount
        for (i in 0 until lineCount) {
            val lineWidth = layout.getLineWidth(i)
            val rect = Rect()
            getLineBounds(i, rect)
            // Every line but the last has lineSpacingExtra trimmed from its bottom, so stacked
            // boxes keep a gap between them. For example, a line bottom of 60 with extra spacing 8
            // becomes 52.
            if (i != lineCount - 1) {
                rect.bottom -= lineSpacingExtra.toInt()
            }
            rect.left = rect.left
            // The right edge is the line's text width, so a short line gets a short box.
            rect.right = lineWidth.toInt()
            canvas.drawRect(rect, mBgPaint)
        }
    }

    public override fun onDraw(canvas: Canvas) {
        drawBg(canvas)
        super.onDraw(canvas)
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot read. Nothing here
     * requests a redraw.
     */
    fun setColor(colorString: String) {
        mBgPaint.color = Color.parseColor(colorString)
    }
}
