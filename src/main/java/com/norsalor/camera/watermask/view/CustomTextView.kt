/*
 * Draws, per laid-out line of text, a filled rectangle whose width matches that line's width. The
 * shape depends on a mode: the full line, a thin bottom strip, or a line with a shortened bottom.
 * The text colour is set to 0, which is fully transparent, so only these rectangles show.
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

/**
 * @Description: 自定义TextView
 */
class CustomTextView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    AppCompatTextView(context, attrs, defStyleAttr) {
    private val mBgPaint = Paint()
    private var mode = MODE_DEFAULT

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context) : this(context, null)

    init {
        mBgPaint.color = Color.parseColor(COLOR_GRAY_WhITE)
        mBgPaint.isAntiAlias = true
        setTextColor(0)
    }

    /**
     * Each rectangle starts from getLineBounds and is then trimmed by the mode. Its right edge is
     * the line's laid-out width truncated to an int, so a 120.6f line ends at 120.
     */
    private fun drawBg(canvas: Canvas) {
        val lineCount = lineCount
        for (i in 0 until lineCount) {
            val lineEnd = layout.getLineWidth(i)
            val rect = Rect()
            getLineBounds(i, rect)
            if (i != lineCount - 1) {
                // Removes the extra line spacing from every line except the last, so neighbouring
                // rectangles keep a visible gap.
                rect.bottom = rect.bottom - lineSpacingExtra.toInt()
            }
            //处理不同下划线模式下颜色位置
            if (mode == MODE_UNDERLINE) {
                // Underline mode keeps only a strip 6 scaled units tall at the line's bottom.
                rect.top = rect.bottom - DisplayUtils.scaleByDensity(6)
            } else if (mode == MODE_WARP) {
                rect.bottom = rect.bottom - DisplayUtils.scaleByDensity(12)
            }
            rect.right = lineEnd.toInt()
            canvas.drawRect(rect, mBgPaint)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Draws the rectangles after the default text drawing, so they cover the (transparent)
        // text.
        drawBg(canvas)
    }

    /**
     * 设置背景颜色
     */
    fun setColor(colorString: String) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        mBgPaint.color = Color.parseColor(colorString)
    }

    /**
     * 设置背景模式
     */
    fun setMode(mode: Int) {
        this.mode = mode
    }

    companion object {
        //按行包含背景
        const val MODE_DEFAULT = 0

        //下划线背景
        const val MODE_UNDERLINE = 1

        //背景底部收缩
        const val MODE_WARP = 2
        const val COLOR_GRAY_WhITE = "#C5CACB"
        const val COlOR_PURPLE = "#9195D6"
        const val COLOR_YELLOW = "#FFD66A"
    }
}
