/*
 * Image view that draws its picture through a Matrix, centers it when the size changes and zooms
 * it with a two-finger pinch. ScaleListener reads imageMatrix and the pivot fields and writes the
 * scaled matrix back, so these fields are shared with it.
 */
package com.norsalor.camera.view

import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView

class RotateZoomImageView : AppCompatImageView {

    private lateinit var scaleDetector: ScaleGestureDetector

    internal var pivotX: Int = 0
    internal var pivotY: Int = 0

    internal lateinit var imageMatrix: Matrix

    val mScaleListener: ScaleGestureDetector.SimpleOnScaleGestureListener = ScaleListener(this)

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        init(context)
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(
        context, attributeSet, defStyleAttr
    ) {
        init(context)
    }

    fun init(context: Context) {
        scaleDetector = ScaleGestureDetector(context, mScaleListener)
        // The MATRIX scale type makes the view draw with whatever matrix is passed to
        // setImageMatrix.
        scaleType = ImageView.ScaleType.MATRIX
        imageMatrix = Matrix()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        if (w != oldw || h != oldh) {
            // Shifts the drawable by half the spare space. A 1080-wide view with an 800-wide
            // drawable gives 140, and the pivot becomes the view center.
            val xTrans = (w - drawable.intrinsicWidth) / 2.0
            val yTrans = (h - drawable.intrinsicHeight) / 2.0
            imageMatrix.setTranslate(xTrans.toFloat(), yTrans.toFloat())
            setImageMatrix(imageMatrix)
            pivotX = w / 2
            pivotY = h / 2
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Consuming ACTION_DOWN keeps the rest of the gesture's events coming. Only events with
        // exactly two pointers reach the scale detector.
        if (event.action == 0) {
            return true
        }
        if (event.pointerCount != 2) {
            return super.onTouchEvent(event)
        }
        return scaleDetector.onTouchEvent(event)
    }

}
