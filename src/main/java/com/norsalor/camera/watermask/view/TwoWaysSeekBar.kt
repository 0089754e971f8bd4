/*
 * Draws a horizontal track with a fill that runs from a centre mark to a round thumb, and turns
 * touches into a thumb position. The position is kept between 0 and MAX. xOf maps a position onto
 * the track between the two thumb radii, and moveTo maps a touch x back to a position. A drag
 * calls onProgressBefore on down, onProgressChanged with the signed offset on each down and move,
 * and onProgressAfter on up or cancel. setProgress moves the thumb without calling the listener.
 */
package com.norsalor.camera.watermask.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import app.util.DisplayUtils

/**
 * Seek bar that fills from its middle towards the thumb. setProgress takes the thumb position,
 * 0 to MAX (MAX / 2 is the middle); the listener reports the signed distance from the middle,
 * -MAX / 2 to MAX / 2.
 */
class TwoWaysSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * onProgressBefore and onProgressAfter bracket one drag. onProgressChanged gets
     * signedProgress, so with MAX 200 a thumb at 150 reports 50.0 and a thumb at 40 reports -60.0.
     */
    interface OnSeekBarChangeListener {
        fun onProgressBefore()
        fun onProgressChanged(twoWaysSeekbar: TwoWaysSeekBar, progress: Double)
        fun onProgressAfter()
    }

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#DDDDDD") }
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#FF5A5F") }
    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val thumbStrokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#FF5A5F")
        style = Paint.Style.STROKE
        strokeWidth = DisplayUtils.scaleByDensity(2).toFloat()
    }
    private val trackHeight = DisplayUtils.scaleByDensity(3).toFloat()
    private val thumbRadius = DisplayUtils.scaleByDensity(9).toFloat()

    /**
     * The thumb starts in the middle, which signedProgress reports as 0.
     */
    private var position = MAX / 2
    private var listener: OnSeekBarChangeListener? = null

    fun setOnSeekBarChangeListener(listener: OnSeekBarChangeListener?) {
        this.listener = listener
    }

    fun setProgress(progress: Double) {
        // Out-of-range values are clamped, not refused: -5 becomes 0 and 250 becomes 200.
        position = progress.coerceIn(0.0, MAX)
        invalidate()
    }

    private fun signedProgress(): Double = position - MAX / 2

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height fits the thumb's diameter, the vertical padding and an extra 8 dp;
        // resolveSize lets a stricter parent spec win.
        val h = (thumbRadius * 2).toInt() + paddingTop + paddingBottom +
                DisplayUtils.scaleByDensity(8)
        setMeasuredDimension(
            getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
            resolveSize(h, heightMeasureSpec)
        )
    }

    /**
     * Both track ends are inset by the thumb radius, so a thumb drawn at 0 or MAX stays inside the
     * padding.
     */
    private val trackLeft: Float get() = paddingLeft + thumbRadius
    private val trackRight: Float get() = width - paddingRight - thumbRadius

    /**
     * Maps a position linearly onto the track. With trackLeft 20 and trackRight 220, position 50
     * lands at 20 + 200 * 50 / 200 = 70.
     */
    private fun xOf(pos: Double): Float =
        (trackLeft + (trackRight - trackLeft) * (pos / MAX)).toFloat()

    override fun onDraw(canvas: Canvas) {
        val cy = height / 2f
        canvas.drawRect(trackLeft, cy - trackHeight / 2, trackRight, cy + trackHeight / 2, trackPaint)
        val mid = xOf(MAX / 2)
        val thumb = xOf(position)
        // Taking min and max makes the fill run from the middle to the thumb on whichever side the
        // thumb is.
        canvas.drawRect(minOf(mid, thumb), cy - trackHeight / 2, maxOf(mid, thumb), cy + trackHeight / 2, fillPaint)
        // Mark of the middle
        canvas.drawRect(mid - trackHeight / 2, cy - trackHeight * 2, mid + trackHeight / 2, cy + trackHeight * 2, fillPaint)
        canvas.drawCircle(thumb, cy, thumbRadius, thumbPaint)
        // The ring's radius is cut by half the stroke width, so the outer edge of the stroke meets
        // the edge of the white disc.
        canvas.drawCircle(thumb, cy, thumbRadius - thumbStrokePaint.strokeWidth / 2, thumbStrokePaint)
    }

    private fun moveTo(x: Float) {
        val span = trackRight - trackLeft
        // A view not laid out yet, or narrower than two thumb radii, has no track span, and
        // dividing by it would give infinity or NaN.
        if (span <= 0) return
        // Inverse of xOf, clamped, so dragging past either end pins the thumb at 0 or MAX.
        position = ((x - trackLeft) / span * MAX).toDouble().coerceIn(0.0, MAX)
        invalidate()
        listener?.onProgressChanged(this, signedProgress())
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Keeps a scrolling parent from taking the gesture while the thumb is dragged; the
                // hold is released on up or cancel.
                parent?.requestDisallowInterceptTouchEvent(true)
                listener?.onProgressBefore()
                moveTo(event.x)
            }
            MotionEvent.ACTION_MOVE -> moveTo(event.x)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                parent?.requestDisallowInterceptTouchEvent(false)
                listener?.onProgressAfter()
            }
        }
        // Returning true for every action, including ones not handled here, keeps the rest of the
        // gesture coming to this view after ACTION_DOWN.
        return true
    }

    companion object {
        const val MAX = 200.0
    }
}
