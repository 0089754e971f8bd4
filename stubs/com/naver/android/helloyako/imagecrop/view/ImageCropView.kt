// Stands in for ImageCropView (com.naver.android.helloyako.imagecrop.view), which no registry here
// serves: shows the image with a frame of the set aspect ratio centred on it, and gives that
// centred region as the cropped image. It does not pan or zoom. The crop shape mode is kept, but
// the crop is always rectangular.
package com.naver.android.helloyako.imagecrop.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class ImageCropView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatImageView(context, attrs, defStyle) {

    private var bitmap: Bitmap? = null
    private var aspectWidth = 1
    private var aspectHeight = 1
    private var cropShapeMode = 0
    private val dimPaint = Paint().apply { color = Color.argb(128, 0, 0, 0) }
    private val framePaint = Paint().apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        strokeWidth = 2 * context.resources.displayMetrics.density
    }

    init {
        scaleType = ScaleType.FIT_CENTER
    }

    override fun setImageBitmap(bm: Bitmap?) {
        bitmap = bm
        super.setImageBitmap(bm)
    }

    fun setAspectRatio(aspectRatioWidth: Int, aspectRatioHeight: Int) {
        if (aspectRatioWidth > 0 && aspectRatioHeight > 0) {
            aspectWidth = aspectRatioWidth
            aspectHeight = aspectRatioHeight
        }
        invalidate()
    }

    fun setCropShapeMode(mode: Int) {
        cropShapeMode = mode
        invalidate()
    }

    /** The largest rectangle of the aspect ratio, centred in a width x height area. */
    private fun centredCrop(width: Float, height: Float): RectF {
        var cropWidth = width
        var cropHeight = width * aspectHeight / aspectWidth
        if (cropHeight > height) {
            cropHeight = height
            cropWidth = height * aspectWidth / aspectHeight
        }
        val left = (width - cropWidth) / 2
        val top = (height - cropHeight) / 2
        return RectF(left, top, left + cropWidth, top + cropHeight)
    }

    val croppedImage: Bitmap?
        get() {
            val source = bitmap ?: return null
            val crop = centredCrop(source.width.toFloat(), source.height.toFloat())
            val rect = Rect(crop.left.toInt(), crop.top.toInt(), crop.right.toInt(), crop.bottom.toInt())
            if (rect.width() <= 0 || rect.height() <= 0) return null
            return Bitmap.createBitmap(source, rect.left, rect.top, rect.width(), rect.height())
        }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val source = bitmap ?: return
        // Where FIT_CENTER put the image, then the crop frame inside it.
        val shown = RectF(0f, 0f, source.width.toFloat(), source.height.toFloat())
        imageMatrix.mapRect(shown)
        shown.offset(paddingLeft.toFloat(), paddingTop.toFloat())
        val crop = centredCrop(shown.width(), shown.height())
        crop.offset(shown.left, shown.top)
        canvas.drawRect(shown.left, shown.top, shown.right, crop.top, dimPaint)
        canvas.drawRect(shown.left, crop.bottom, shown.right, shown.bottom, dimPaint)
        canvas.drawRect(shown.left, crop.top, crop.left, crop.bottom, dimPaint)
        canvas.drawRect(crop.right, crop.top, shown.right, crop.bottom, dimPaint)
        canvas.drawRect(crop, framePaint)
    }
}
