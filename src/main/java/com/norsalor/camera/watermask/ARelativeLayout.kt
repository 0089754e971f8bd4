/*
 * A RelativeLayout that hosts draggable watermark views, keeps them inside its bounds, switches
 * them between dark and light styles and renders itself to bitmaps. showWaterModeToggle adds a
 * toggle control whose clicks flip the saved watermark group's dark flag and push the mode to the
 * toggle, each DragView child and WatermarkPopManager. Size and rotation methods swap width and
 * height depending on the angle. Capture methods hide the toggle, and in captureScaled a gif
 * watermark, while drawing, then rotate and process the result.
 */
package com.norsalor.camera.watermask

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.graphics.createBitmap
import androidx.core.view.children
import androidx.core.view.forEach
import com.norsalor.camera.R
import com.norsalor.camera.sp.MediaConfig
import com.norsalor.camera.utils.BitmapUtils
import com.norsalor.camera.watermask.pops.WatermarkPopManager
import com.norsalor.camera.watermask.view.DragView
import com.norsalor.camera.watermask.view.WmGifView
import com.ralnevia.base.kotlin_ext.setViewVisible

class ARelativeLayout @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : RelativeLayout(context, attributeSet, defStyleAttr, defStyleRes) {

    /**
     * The toggle's icon, label and colour are updated only once viewRoot has been inflated; the
     * DragView children and WatermarkPopManager are updated in every case.
     */
    private fun setIsDarkMode(darkMode: Boolean){
        this.isDrakMode = darkMode
        viewRoot?.let {
            it.findViewById<ImageView>(R.id.waterModeIV)
                .setImageResource(if (darkMode) R.drawable.drawable_airlens_black else R.drawable.drawable_airlens_white)
            it.findViewById<TextView>(R.id.waterModeTV).text =
                if (darkMode) "深色模式" else "浅色模式"

            it.findViewById<TextView>(R.id.waterModeTV).setTextColor(if (darkMode) Color.BLACK else Color.WHITE)
        }
        forEach {
            if(it is DragView){
               it.checkoutMode(darkMode)
            }
        }

        WatermarkPopManager.updateDarkMode(darkMode)
    }

    fun showWaterModeToggle(show: Boolean){
        // getWaterGroup() must not return null: the !! throws even when show is false.
        val waterGroup = MediaConfig.getWaterGroup()!!
        if(show) {
            viewRoot =
                LayoutInflater.from(context).inflate(R.layout.layout_water_mode_toggle, null)

            // Adding at index childCount places the toggle last, so it is drawn above the
            // watermark views.
            addView(viewRoot, childCount)
            viewRoot?.findViewById<LinearLayout>(R.id.waterModeCons).setOnClickListener {
                isDrakMode = !isDrakMode
                waterGroup.setDarkMode(isDrakMode)
                // The mode is read back from the group after setting it, so the views show what
                // the group holds rather than only the local flag.
                setIsDarkMode(waterGroup.isDarkMode())
                MediaConfig.saveWaterGroup(waterGroup)
            }

            setIsDarkMode(waterGroup.isDarkMode())
        }
    }


    var isDrakMode = false
    var viewRoot: View? = null

    /*为false时拦截触摸事件，子View不可拖动*/
    var canTouch = true

    /**
     * Returning true takes every touch event away from the children, which is what stops DragViews
     * from being dragged while canTouch is false.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if (!canTouch) {
            return true
        }
        return super.onInterceptTouchEvent(ev)
    }

    fun applyLayoutSize(height: Int, width: Int) {
        val layoutParams = layoutParams
        // At 0 or 180 degrees width takes the height argument and height the width argument; at 90
        // or 270 they are applied as named; any other angle leaves the sizes unchanged. E.g.
        // height 1920, width 1080 at 0 degrees gives a 1920 x 1080 layout.
        if (this.rotation != 0F && this.rotation != 180F) {
            if (this.rotation == 90F || this.rotation == 270F) {
                layoutParams.width = width
                layoutParams.height = height
            }
        } else {
            layoutParams.width = height
            layoutParams.height = width
        }
        this.layoutParams = layoutParams
    }

    fun setRotationWithSize(degree: Int, height: Int, width: Int) {
        // Nothing is saved or changed when the requested degree equals the current rotation
        // truncated to an int.
        if (degree == this.rotation.toInt()) return

        val layoutParams = layoutParams
        // Same width and height swap as applyLayoutSize, but keyed on the new degree rather than
        // the current rotation.
        if (degree == 0 || degree == 180) {
            layoutParams.width = height
            layoutParams.height = width
        } else {
            layoutParams.width = width
            layoutParams.height = height
        }
        MediaConfig.saveRotation(degree)
        this@ARelativeLayout.layoutParams = layoutParams
        this@ARelativeLayout.rotation = degree.toFloat()
    }

    /**
     * min is checked first, so when max is below min (a child wider than the parent) a value below
     * min gets min and any other value gets max.
     */
    private fun clamp(min: Int, max: Int, value: Int) = when {
        value < min -> min
        value > max -> max
        else -> value
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        forEach {
            // Only watermarks with a saved position are moved; the rest keep the position
            // RelativeLayout gave them.
            if (it is DragView && !it.getWaterBean().isPosEmpty()) {
                val left = it.getWaterBean().l
                val top = it.getWaterBean().t
                // The saved left and top are clamped so the child stays fully inside; e.g. parent
                // 1000 wide, child 200, saved left 900 gives x 800 and right 1000.
                val x = clamp(0, measuredWidth - it.measuredWidth, left)
                val y = clamp(0, measuredHeight - it.measuredHeight, top)
                it.layout(
                    x,
                    y,
                    clamp(it.measuredWidth, measuredWidth, it.measuredWidth + x),
                    clamp(it.measuredHeight, measuredHeight, it.measuredHeight + y)
                )
            }
        }
    }

    override fun removeView(view: View?) {
        super.removeView(view)
        var isDragView = false
        for (i in 0 until childCount) {
            if (getChildAt(i) is DragView) {
                isDragView = true
                break
            }
        }
        // Once the last DragView is removed, every remaining child, including the toggle, is
        // removed as well.
        if (!isDragView)
            removeAllViews()
    }


    /**
     * 截屏
     * */
    fun getBitmap(): Bitmap {
        // The toggle container is hidden before drawing and shown again afterwards, so the
        // captured bitmap excludes it.
        viewRoot?.findViewById<LinearLayout>(R.id.waterModeCons).setViewVisible(false)
        val bitmap = let {
            val width = it.width
            val height = it.height

            val bitmap = createBitmap(width, height)
            val canvas = Canvas(bitmap)
            it.draw(canvas)
            bitmap
        }
        viewRoot?.findViewById<LinearLayout>(R.id.waterModeCons).setViewVisible(true)
        // The bitmap is drawn unrotated at the layout's own size, then rotated by the layout's
        // current rotation.
        return BitmapUtils.rotateBitmap(bitmap, this.rotation)
    }

    private fun captureWithoutControls(scale: Float, rotation: Float): Bitmap {
        viewRoot?.findViewById<LinearLayout>(R.id.waterModeCons).setViewVisible(false)
        val bitmap = captureRotated(scale, rotation)
        viewRoot?.findViewById<LinearLayout>(R.id.waterModeCons).setViewVisible(true)
        return bitmap
    }

    private fun captureRotated(scale: Float, rotation: Float): Bitmap {
        // Width is the layout width; height is width / scale at 0 or 180 degrees and width * scale
        // otherwise, e.g. width 1080 and scale 0.75 give 1440 at 0 degrees or 810 at 90 degrees.
        val bitmap =
            createBitmap(
                width,
                if (rotation == 0F || rotation == 180F)
                    (width * (1F / scale)).toInt()
                else
                    (width * scale).toInt()
            )
        val c = Canvas(bitmap)
        draw(c)
        return BitmapUtils.rotateBitmap(bitmap, rotation)
    }


    /**
     * Hides the first WmGifView child, captures without the toggle, processes the result with the
     * saved output config, then shows the gif again.
     */
    fun captureScaled(scale: Float): Bitmap {
        var watermarkGif: WmGifView? = null

        for (child in children) {
            if(child is WmGifView){
                watermarkGif = child
                watermarkGif?.visibility = View.INVISIBLE
                break
            }
        }

        // 先隐藏gif，再截图处理
        val bmp = BitmapUtils.processBitmap(
            captureWithoutControls(scale, rotation),
            MediaConfig.getOutputConfig(),
            true,
            rotation
        )

        // 将隐藏gif显示回来
        watermarkGif?.visibility = View.VISIBLE

        // An exact float comparison: only a scale equal to 9F / 16 skips the padding step below.
        if (scale == 9F / 16)
            return bmp

        val width = bmp.width
        // The result is placed on a 9:16 canvas centred vertically; e.g. a 1080 x 1440 bitmap sits
        // on 1080 x 1920 with 240 px top and bottom. A bitmap taller than the canvas gets a
        // negative top and is cropped equally at both ends.
        val height = (width * 16 / 9f).toInt()
        val newBitmap = createBitmap(width, height)
        val canvas = Canvas(newBitmap)

        val left = 0f
        val top = ((height - bmp.height) / 2f)
        canvas.drawBitmap(bmp, left, top, null)

        return newBitmap
    }


}
