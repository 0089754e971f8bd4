/*
 * Gives text an outline by keeping a second TextView, never added to any parent, whose paint
 * strokes the glyphs, and drawing it into this view's canvas before the normal fill text. The
 * outline copy is built from the same attributes. Overrides forward text size, padding, line and
 * layout settings to it so both lay out alike, and onMeasure copies the current text across.
 * Outline color, stroke width and typeface have their own setters.
 */
package com.norsalor.camera.watermask.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.util.AttributeSet
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView

import app.util.DisplayUtils

open class StrokeTextView : AppCompatTextView {
    private val outLineTextView: AppCompatTextView
    private var outLineColor = "#FFEECB"
    /**
     * Stays false until init() runs. It guards overrides that can be called during the superclass
     * constructor, before outLineTextView is assigned.
     */
    private var hasInit = false

    constructor(context: Context) : super(context) {
        outLineTextView = AppCompatTextView(context)
        init()
    }

    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        // Passing the same attrs gives the outline copy the same text size, font and other XML
        // attributes.
        outLineTextView = AppCompatTextView(context, attrs)
        init()
    }

    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : super(
        context, attrs, defStyle
    ) {
        outLineTextView = AppCompatTextView(context, attrs, defStyle)
        init()
    }

    private fun init() {
        val tp: TextPaint = outLineTextView.getPaint()
        // Sets a 3 dp stroke. Because the fill text is drawn on top, roughly the outer half of the
        // stroke shows as the outline.
        tp.strokeWidth = DisplayUtils.scaleByDensity(3).toFloat()
        // 描边
        tp.style = Paint.Style.STROKE
        outLineTextView.setTextColor(Color.parseColor(outLineColor))
        // gravity is this view's own value, already set by the superclass constructor.
        outLineTextView.setGravity(gravity)
        hasInit = true
    }

    public override fun onDraw(canvas: Canvas?) {
        // The outline view is never attached, so it is drawn here by hand and first, which puts it
        // under the fill text.
        outLineTextView.draw(canvas)
        super.onDraw(canvas) //绘制原来的画面
    }

    public override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // draw() renders at the canvas origin, so these coordinates only give the outline view its
        // size.
        outLineTextView.layout(left, top, right, bottom)
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        //这样StrokeTextView的内容发生变化的时候，TextView的内容也会改变
        val outText = outLineTextView.text
        // postInvalidate schedules a redraw so the updated outline text appears.
        if (outText == null || outText != this.text) {
            outLineTextView.text = this.text
            postInvalidate()
        }
        // Uses the same specs as this view so both wrap lines at the same widths.
        outLineTextView.measure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun setLayoutParams(layoutParams: ViewGroup.LayoutParams?) {
        super.setLayoutParams(layoutParams)
        outLineTextView.layoutParams = layoutParams
    }

    override fun setLetterSpacing(letterSpacing: Float) {
        super.setLetterSpacing(letterSpacing)
        if (hasInit) {
            outLineTextView.letterSpacing = letterSpacing
        }
    }

    override fun setMaxLines(maxlines: Int) {
        super.setMaxLines(maxlines)
        if (hasInit) {
            outLineTextView.maxLines = maxlines
        }
    }

    override fun setMaxWidth(maxpixels: Int) {
        super.setMaxWidth(maxpixels)
        if (hasInit) {
            outLineTextView.maxWidth = maxpixels
        }
    }

    fun setOutLineColor(colorString: String) {
        outLineColor = colorString
        outLineTextView.setTextColor(Color.parseColor(colorString))
    }

    /**
     * Typeface is not forwarded automatically, so callers must set it on the outline through this
     * method.
     */
    fun setOutLineTextViewTypeface(tf: Typeface, style: Int = 0) {
        outLineTextView.setTypeface(tf, style)
    }

    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        super.setPadding(left, top, right, bottom)
        outLineTextView.setPadding(left, top, right, bottom)
    }

    override fun setShadowLayer(radius: Float, dx: Float, dy: Float, color: Int) {
        // Only the outline view gets the shadow, because this override does not call super.
        if (hasInit) {
            outLineTextView.setShadowLayer(radius, dx, dy, color)
        }
    }

    override fun setSingleLine() {
        super.setSingleLine()
        outLineTextView.setSingleLine()
    }

    /**
     * The width is in pixels and takes effect the next time the outline is drawn.
     */
    fun setStrokeWidth(width: Float) {
        val tp: TextPaint = outLineTextView.paint
        tp.strokeWidth = width
    }

    override fun setTextSize(size: Float) {
        super.setTextSize(size)
        outLineTextView.textSize = size
    }

    override fun setTextSize(unit: Int, size: Float) {
        super.setTextSize(unit, size)
        outLineTextView.setTextSize(unit, size)
    }
}
