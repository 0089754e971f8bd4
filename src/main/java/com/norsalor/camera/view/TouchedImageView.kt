package com.norsalor.camera.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatImageView

/**
 * Image button of the camera toolbar: dims while pressed and reports taps to its
 * ImageViewClickListener. A contentDescription is drawn as a caption under the image.
 */
class TouchedImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    interface ImageViewClickListener {
        fun onImageViewClick(view: View)
    }

    private var imageViewClickListener: ImageViewClickListener? = null
    private val captionPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#333333")
        textAlign = Paint.Align.CENTER
        textSize = resources.displayMetrics.density * 10
    }

    fun setImageViewClickListener(listener: ImageViewClickListener?) {
        imageViewClickListener = listener
        isClickable = listener != null
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val caption = contentDescription
        if (!caption.isNullOrEmpty()) {
            canvas.drawText(caption.toString(), width / 2f, height - captionPaint.descent(), captionPaint)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val handled = super.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> if (handled) alpha = 0.6f
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> alpha = 1f
        }
        return handled
    }

    override fun performClick(): Boolean {
        val handled = super.performClick()
        imageViewClickListener?.let {
            it.onImageViewClick(this)
            return true
        }
        return handled
    }
}
