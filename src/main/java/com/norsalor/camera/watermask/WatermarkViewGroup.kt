/*
 * A ConstraintLayout that holds draggable watermark views over a photo or video preview and
 * renders them into a bitmap. DragView children with a saved position are moved in onLayout to
 * their bean's left and top, clamped inside the group, while ConstraintLayout places everything
 * else. For photos, addWaterModeView adds a light/dark toggle. Its state is written back to the
 * last used water group through WaterManager and pushed to each DragView. rotateTo and
 * applyRotatedSize set the group's size and rotation, and the bitmap methods hide the toggle while
 * drawing and then rotate the result by that rotation.
 */
package com.norsalor.camera.watermask

import com.ralnevia.base.kotlin_ext.setViewVisible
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
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children

import com.norsalor.camera.R
import com.norsalor.camera.watermask.view.DragView
import com.norsalor.camera.watermask.view.WmGifView
import com.norsalor.camera.watermask.view.WmVipLogoDV

import app.settings.WaterManager
import app.util.BitmapUtils
import app.watermask.edit.BaseWaterEditPopup

class WatermarkViewGroup @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Root of the inflated mode toggle; it stays null unless addWaterModeView ran with isPhoto
     * true, so the bitmap methods then skip hiding it.
     */
    var viewRoot: View? = null
    var isDrakMode = false
    /**
     * When false, onInterceptTouchEvent takes every touch, so no child can be dragged or clicked.
     */
    var canTouch = true

    /**
     * Sets the flag and updates the toggle's icon, label and text color. It then switches each
     * DragView child through checkoutMode and passes the same value to
     * BaseWaterEditPopup.setEditing.
     */
    private fun setIsDarkMode(b: Boolean) {
        isDrakMode = b
        viewRoot?.run {
            findViewById<ImageView>(R.id.waterModeIV).also {
                it.setImageResource(if (b) R.drawable.sql_watermask_mode_light else R.drawable.sql_watermask_mode_dark)
            }
            findViewById<TextView>(R.id.waterModeTV).also {
                it.text = if (b) "深色模式" else "浅色模式"
            }
            findViewById<TextView>(R.id.waterModeTV).setTextColor(if (b) Color.BLACK else Color.WHITE)
        }
        children.forEach {
            if (it is DragView) {
                it.checkoutMode(b)
            }
        }
        BaseWaterEditPopup.setEditing(b)
    }

    fun addWaterModeView(isPhoto: Boolean) {
        // Throws NullPointerException when WaterManager has no last used group, even when isPhoto
        // is false.
        val wg = WaterManager.getLastUsedWaterGroup()!!
        if (isPhoto) {
            viewRoot = LayoutInflater.from(context).inflate(R.layout.water_edit_mode, null)
            // Adding at index childCount puts the toggle last, so it draws above the watermark
            // views.
            addView(viewRoot, childCount)
            viewRoot?.run {
                findViewById<LinearLayout>(R.id.waterModeCons).setOnClickListener {
                    // The click flips the field, stores it in the group, refreshes the views from
                    // the stored value and then saves the group through WaterManager.
                    isDrakMode = !isDrakMode
                    wg.isDarkMode = isDrakMode
                    setIsDarkMode(wg.isDarkMode)
                    WaterManager.applyWaterGroup(wg)
                }
            }

            setIsDarkMode(wg.isDarkMode)
        }
    }

    /**
     * Assumes min <= max; for example clamp(0, 100, 150) gives 100 and clamp(0, 100, -5) gives 0.
     */
    fun clamp(min: Int, max: Int, value: Int): Int {
        return if (value < min)
            min
        else
            if (value > max) max else value
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        children.forEach { v ->
            if (v is DragView) {
                // Beans whose l, r, b and t are all zero keep the place ConstraintLayout gave
                // them.
                if (!v.waterBean.isPosEmpty()) {
                    // With a group 1080 wide, a child 300 wide and a saved l of 900, l becomes
                    // clamp(0, 780, 900) = 780 and right becomes clamp(300, 1080, 1080) = 1080, so
                    // the child stays fully inside.
                    val l = clamp(0, measuredWidth - v.measuredWidth, v.waterBean.l)
                    val t = clamp(0, measuredHeight - v.measuredHeight, v.waterBean.t)
                    v.layout(
                        l,
                        t,
                        clamp(v.measuredWidth, measuredWidth, v.measuredWidth + l),
                        clamp(v.measuredHeight, measuredHeight, v.measuredHeight + t)
                    )
                }
            }
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return if (canTouch) {
            super.onInterceptTouchEvent(ev)
        } else {
            true
        }
    }

    fun applyRotatedSize(loadPhotoHeight: Int, loadPhotoWidth: Int) {
        layoutParams.run {
            // At 0 or 180 degrees the first argument becomes the width; at 90 or 270 the arguments
            // keep their roles; any other angle leaves the size unchanged.
            if (rotation == 0f || rotation == 180f) {
                width = loadPhotoHeight
                height = loadPhotoWidth
            } else if (rotation == 90f || rotation == 270f) {
                width = loadPhotoWidth
                height = loadPhotoHeight
            }
        }
        // Reassigning the same params object makes the view request a new layout with the changed
        // size.
        layoutParams = layoutParams
    }

    fun rotateTo(ratio: Int, loadPhotoHeight: Int, loadPhotoWidth: Int) {
        // Returns early when the angle already matches, so WaterManager.setRatio is not called
        // again.
        if (ratio == rotation.toInt()) {
            return
        }
        layoutParams.apply {
            if (ratio == 0 || ratio == 180) {
                width = loadPhotoHeight
                height = loadPhotoWidth
            } else {
                width = loadPhotoWidth
                height = loadPhotoHeight
            }
        }

        WaterManager.setRatio(ratio)

        layoutParams = layoutParams
        rotation = ratio.toFloat()
    }

    fun scaleChildren(dis: Float) {
        children.forEach {
            // Scales multiply: two calls with 2 leave each child at four times its size.
            it.scaleX *= dis
            it.scaleY *= dis
        }
    }

    fun clearViews() {
        removeAllViews()
    }

    fun getBitmap(): Bitmap {
        // Hide the mode switch while drawing so it is not part of the bitmap
        viewRoot?.run { findViewById<LinearLayout>(R.id.waterModeCons).setViewVisible(false) }
        // Drawn at the unrotated width and height, then turned by the view's rotation to match
        // what rotateTo set.
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        draw(Canvas(bitmap))
        viewRoot?.run { findViewById<LinearLayout>(R.id.waterModeCons).setViewVisible(true) }
        return BitmapUtils.rotateBitmap(bitmap, rotation)
    }

    fun getVideoWaterMaskBitmap(): Bitmap {
        viewRoot?.run { findViewById<LinearLayout>(R.id.waterModeCons).setViewVisible(false) }
        // Only the first WmGifView is hidden, and only it is shown again afterwards.
        for (child in children) {
            if (child is WmGifView) {
                child.setVisibility(INVISIBLE)
                break
            }
        }
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        draw(Canvas(bitmap))
        viewRoot?.run { findViewById<LinearLayout>(R.id.waterModeCons).setViewVisible(true) }
        for (child in children) {
            if (child is WmGifView) {
                child.setVisibility(VISIBLE)
                break
            }
        }
        // Before rotating, the drawn bitmap goes through BitmapUtils.drawWatermark with the last
        // used group's JSON.
        return BitmapUtils.rotateBitmap(BitmapUtils.drawWatermark(bitmap, WaterManager.getLastUsedGroupJson(), true, 0F), rotation)
    }

    override fun removeView(view: View?) {
        super.removeView(view)

        // If no DragView is left after the removal, all remaining children, such as the mode
        // toggle, are removed too.
        var emptyButDecorated = true;
        children.forEach {
            if (it is DragView) {
                emptyButDecorated = false;
                return@forEach
            }
        }
        if (emptyButDecorated) {
            removeAllViews()
        }
    }

    fun clickVipLogo() {
        // Forwards the click to the first WmVipLogoDV child only; nothing happens when none is
        // present.
        for (child in children) {
            if (child is WmVipLogoDV) {
                child.onClick()
                break
            }
        }
    }

    fun getVipLogoView(): View?{
        children.forEach {
            if (it is WmVipLogoDV) {
                return it
            }
        }
        return null
    }
}
