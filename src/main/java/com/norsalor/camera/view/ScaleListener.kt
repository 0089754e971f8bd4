/*
 * Pinch handler that scales RotateZoomImageView's matrix around its stored pivot, so each event's
 * factor compounds. Returning true makes the detector measure the next factor from this event.
 */
package com.norsalor.camera.view

import android.view.ScaleGestureDetector

class ScaleListener(private val view: RotateZoomImageView) :
    ScaleGestureDetector.SimpleOnScaleGestureListener() {

    override fun onScale(detector: ScaleGestureDetector): Boolean {
        val factor = detector.scaleFactor
        view.imageMatrix.postScale(factor, factor, view.pivotX.toFloat(), view.pivotY.toFloat())
        view.setImageMatrix(view.imageMatrix)
        return true
    }
}
