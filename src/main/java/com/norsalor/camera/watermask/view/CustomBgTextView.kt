/*
 * Draws one rectangle per text line, shaped by a mode: a full line box, a thin underline, a box
 * with its bottom raised, or a box extended past the line's right end. The constructor makes the
 * text color fully transparent and the rectangles are drawn after the text, so only the shapes
 * show. They use a gray default color or one set by setColor. The mode and rightOver are read on
 * each draw, so changes show on the next one.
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

class CustomBgTextView : AppCompatTextView {
    private val mBgPaint = Paint()
    private var mode = MODE_DEFAULT
    /**
     * Extra pixels added to the right edge in MODE_WARP_OVER_R_CUSTOM.
     */
    var rightOver = 0

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        mBgPaint.color = Color.parseColor(COLOR_GRAY_WhITE)
        mBgPaint.isAntiAlias = true
        // Color int 0 is fully transparent, which hides the glyphs themselves.
        setTextColor(0)
    }

    private fun drawBg(canvas: Canvas) {
        val lineCount = lineCount
        for (i in 0 until lineCount) {
            val lineWidth = layout.getLineWidth(i)
            val rect = Rect()
            getLineBounds(i, rect)
            if (i != lineCount - 1) {
                rect.bottom -= lineSpacingExtra.toInt()
            }
            when (mode) {
                MODE_UNDERLINE -> {
                    // Makes a band 6 dp tall along the bottom of the line.
                    rect.top = rect.bottom - DisplayUtils.scaleByDensity(6)
                    rect.right = lineWidth.toInt()
                }
                MODE_WARP_TOP -> {
                    // Lifts the bottom by 12 dp, leaving the lower part of the line uncovered.
                    rect.bottom -= DisplayUtils.scaleByDensity(12)
                    rect.right = lineWidth.toInt()
                }
                MODE_WARP_OVER_R -> {
                    rect.right = lineWidth.toInt()
                    // A line of width 0 gets no extension, so it draws nothing instead of a 20 dp
                    // stub.
                    if (rect.right != 0) {
                        rect.right += DisplayUtils.scaleByDensity(20)
                    }
                }
                MODE_WARP_OVER_R_CUSTOM -> {
                    rect.right = lineWidth.toInt()
                    if (rect.right != 0) {
                        rect.right += rightOver
                    }
                }
                else -> rect.right = lineWidth.toInt()
            }
            canvas.drawRect(rect, mBgPaint)
        }
    }

    public override fun onDraw(canvas: Canvas) {
        // Drawing the shapes after super places them over the text.
        super.onDraw(canvas)
        drawBg(canvas)
    }

    fun setColor(colorString: String) {
        mBgPaint.color = Color.parseColor(colorString)
    }

    fun setMode(mode: Int) {
        this.mode = mode
    }

    companion object {
        const val MODE_DEFAULT = 0
        const val MODE_UNDERLINE = 1
        const val MODE_WARP_TOP = 2
        const val MODE_WARP_OVER_R = 3
        const val MODE_WARP_OVER_R_CUSTOM = 4
        const val COLOR_GRAY_WhITE = "#C5CACB"
        const val COLOR_YELLOW = "#FFD66A"
        const val COlOR_PURPLE = "#9195D6" //9195D6
    }
}
