package com.norsalor.camera.watermask.photo

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import java.io.File
import java.io.FileOutputStream

/**
 * Shows the picture with a centred crop frame; saveBitmap writes the framed region, scaled to the
 * given size, into a new file and reports it to the listener.
 */
class CropImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatImageView(context, attrs, defStyle) {

    interface CropCallback {
        fun onSaveSuccess(file: File?)
        fun onSaveFailure(file: File?)
    }

    private var saveListener: CropCallback? = null
    private val dimPaint = Paint().apply { color = Color.argb(128, 0, 0, 0) }
    private val framePaint = Paint().apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        strokeWidth = 2 * context.resources.displayMetrics.density
    }

    init {
        scaleType = ScaleType.FIT_CENTER
    }

    fun setOnBitmapSaveCompleteListener(listener: CropCallback?) {
        saveListener = listener
    }

    /** Largest square centred in a width x height area. */
    private fun frame(width: Float, height: Float): RectF {
        val side = Math.min(width, height)
        val left = (width - side) / 2
        val top = (height - side) / 2
        return RectF(left, top, left + side, top + side)
    }

    private fun sourceBitmap(): Bitmap? {
        val d = drawable ?: return null
        if (d.intrinsicWidth <= 0 || d.intrinsicHeight <= 0) return null
        val bitmap = Bitmap.createBitmap(d.intrinsicWidth, d.intrinsicHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val old = Rect(d.bounds)
        d.setBounds(0, 0, d.intrinsicWidth, d.intrinsicHeight)
        d.draw(canvas)
        d.bounds = old
        return bitmap
    }

    /**
     * Crops the framed region, scales it to width x height and saves it in dir (PNG when isPng,
     * else JPEG).
     */
    fun saveBitmap(dir: File, width: Int, height: Int, isPng: Boolean) {
        val file = File(dir, "crop_" + System.currentTimeMillis() + if (isPng) ".png" else ".jpg")
        try {
            val source = sourceBitmap()
            if (source == null) {
                saveListener?.onSaveFailure(file)
                return
            }
            val f = frame(source.width.toFloat(), source.height.toFloat())
            val cropped = Bitmap.createBitmap(
                source, f.left.toInt(), f.top.toInt(), f.width().toInt(), f.height().toInt()
            )
            val scaled = Bitmap.createScaledBitmap(cropped, width, height, true)
            dir.mkdirs()
            FileOutputStream(file).use {
                scaled.compress(if (isPng) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG, 100, it)
            }
            saveListener?.onSaveSuccess(file)
        } catch (e: Exception) {
            e.printStackTrace()
            saveListener?.onSaveFailure(file)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val d = drawable ?: return
        // Where FIT_CENTER put the picture, then the frame inside it.
        val shown = RectF(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat())
        imageMatrix.mapRect(shown)
        shown.offset(paddingLeft.toFloat(), paddingTop.toFloat())
        val crop = frame(shown.width(), shown.height())
        crop.offset(shown.left, shown.top)
        canvas.drawRect(shown.left, shown.top, shown.right, crop.top, dimPaint)
        canvas.drawRect(shown.left, crop.bottom, shown.right, shown.bottom, dimPaint)
        canvas.drawRect(shown.left, crop.top, crop.left, crop.bottom, dimPaint)
        canvas.drawRect(crop.right, crop.top, shown.right, crop.bottom, dimPaint)
        canvas.drawRect(crop, framePaint)
    }
}
