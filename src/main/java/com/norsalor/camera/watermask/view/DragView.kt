/*
 * Base class for a draggable watermark item: a ConstraintLayout that inflates a subclass layout
 * into itself and moves with the finger inside its parent's bounds. Its starting LayoutParams come
 * from a digit code on its BaseWaterBean or from a subclass default. During a drag the new edges
 * are written to the bean; on release or cancel they become margins and the bean is saved through
 * WaterManager. A short tap calls onClick, and the edit-popup listener built at construction
 * re-enables clicks, rebuilds the view, and saves or removes the item.
 */
package com.norsalor.camera.watermask.view

import com.ralnevia.base.kotlin_ext.setClickEnabled
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout

import com.norsalor.camera.App
import com.norsalor.camera.watermask.IEditPopListener
import com.norsalor.camera.watermask.bean.BaseWaterBean

import app.settings.WaterManager
import app.util.DisplayUtils

import kotlin.math.abs

/**
 * The init block calls the abstract getLayoutId and initView from this constructor, which runs
 * before any subclass's own properties are initialized.
 */
@Suppress("LeakingThis")
abstract class DragView(context: Context, waterBean: BaseWaterBean) :
    ConstraintLayout(context) {
    var waterBean: BaseWaterBean
    private var downX = 0f
    private var downY = 0f
    private var downTime: Long = 0
    abstract fun getLayoutId(): Int
    /**
     * These are the drag limits; every ACTION_DOWN replaces them with the parent's measured size.
     */
    private var parentLeft = 0
    private var parentRight = App.getScreenWidth()
    private var parentTop = 0
    private var parentBottom = App.getScreenHeight()

    open var whiteModeColor: Int = Color.parseColor("#ffffff")
    open var darkModeColor: Int = Color.parseColor("#333333")

    open var canClick: Boolean = true

    private var onRemoveCallBack: OnRemoveCallBack? = null

    fun setOnRemoveCallBack(onRemoveCallBack: OnRemoveCallBack?) {
        this.onRemoveCallBack = onRemoveCallBack
    }

    interface OnRemoveCallBack {
        fun onRemove(bean: BaseWaterBean?)
    }

    abstract fun getDefaultLocateImpl(anchorId: Int): LayoutParams
    abstract fun checkoutMode(mode: Boolean)
    abstract fun initView()
    open fun afterAddView() {}
    /**
     * When true, onMeasure ignores the specs from the parent.
     */
    open fun overrideMeasure(): Boolean {
        return true
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (overrideMeasure()) {
            // A spec of 0 is UNSPECIFIED with size 0, so children measure at their natural size
            // however small the parent is.
            super.onMeasure(0, 0)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    /**
     * Clicks are switched off here and switched back on by the edit listener's saveData and
     * onDismiss.
     */
    open fun onClick() {
        this.setClickEnabled(false)
    }

    /**
     * Constraining all four sides to the anchor centers the view on it.
     */
    open fun getCenterLocate(anchorId: Int): LayoutParams {
        val params = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        params.leftToLeft = anchorId
        params.rightToRight = anchorId
        params.topToTop = anchorId
        params.bottomToBottom = anchorId
        return params
    }

    fun getDefaultLocate(anchorId: Int): LayoutParams {
        // A locate of 0 means no stored code, so the subclass default is used.
        return if (waterBean.locate != 0) {
            decodeLocate(anchorId)
        } else {
            getDefaultLocateImpl(anchorId)
        }
    }

    /**
     * Reads locate as a decimal string and expects at least four digits: width, height, vertical
     * anchor, horizontal anchor. For the size digits, 2 is MATCH_PARENT, 3 is 0 (match
     * constraints) and anything else is WRAP_CONTENT. For the anchor digits, 1 is top or left, 2
     * is both sides (centered), 3 is bottom or right, and anything else adds no constraint. For
     * example, 1123 gives wrap by wrap, centered vertically and pinned to the anchor's right.
     */
    private fun decodeLocate(anchorId: Int): LayoutParams {
        val str = waterBean.locate.toString()
        val w: Int = when (str[0]) {
            '2' -> {
                LayoutParams.MATCH_PARENT
            }
            '3' -> {
                0
            }
            else -> {
                LayoutParams.WRAP_CONTENT
            }
        }
        val h: Int = when (str[1]) {
            '2' -> {
                LayoutParams.MATCH_PARENT
            }
            '3' -> {
                0
            }
            else -> {
                LayoutParams.WRAP_CONTENT
            }
        }
        val params = LayoutParams(
            w,
            h
        )
        when (str[2]) {
            '1' -> params.topToTop = anchorId
            '2' -> {
                params.topToTop = anchorId
                params.bottomToBottom = anchorId
            }
            '3' -> params.bottomToBottom = anchorId
        }
        when (str[3]) {
            '1' -> params.leftToLeft = anchorId
            '2' -> {
                params.leftToLeft = anchorId
                params.rightToRight = anchorId
            }
            '3' -> params.rightToRight = anchorId
        }
        // Margins are in dp, in setMargins order left, top, right, bottom, and the array needs at
        // least four entries.
        val margins = waterBean.margins
        if (margins != null) {
            params.setMargins(
                DisplayUtils.scaleByDensity(
                    margins[0]
                ),
                DisplayUtils.scaleByDensity(
                    margins[1]
                ),
                DisplayUtils.scaleByDensity(
                    margins[2]
                ),
                DisplayUtils.scaleByDensity(
                    margins[3]
                )
            )
        }
        // A bias only has an effect on an axis that is constrained on both sides.
        if (waterBean.useBias) {
            params.horizontalBias = waterBean.hBias
            params.verticalBias = waterBean.vBias
        }

        return params
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        super.onTouchEvent(event)
        if (!isEnabled) {
            return false
        }
        // Coordinates are relative to this view, and layout() shifts the view on each step, so
        // each MOVE delta is the change since the previous applied move.
        when (event.action) {
            MotionEvent.ACTION_MOVE -> {
                val newLeftX = event.x - downX
                val newTopY = event.y - downY

                // A move is applied only when both x and y changed; a purely horizontal or purely
                // vertical step is skipped.
                if (newLeftX != 0f && newTopY != 0f) {
                    var newLeft = (left + newLeftX).toInt()
                    var newRight = (right + newLeftX).toInt()
                    var newTop = (top + newTopY).toInt()
                    var newBottom = (bottom + newTopY).toInt()


                    // Horizontal clamping applies only when the view is narrower than the screen.
                    // For example, with parent width 1080 and view width 300, a newLeft of -20
                    // gives left 0 and right 300.
                    if (newLeft < parentLeft && App.getScreenWidth() > width) {
                        newLeft = parentLeft
                        newRight = newLeft + width
                    }
                    if (newRight > parentRight && App.getScreenWidth() > width) {
                        newRight = parentRight
                        newLeft = newRight - width
                    }
                    // Vertical clamping is always applied.
                    if (newTop < parentTop) {
                        newTop = parentTop
                        newBottom = newTop + height
                    }
                    if (newBottom > parentBottom) {
                        newBottom = parentBottom
                        newTop = newBottom - height
                    }
                    // The bean tracks the live edges in pixels.
                    waterBean.l = newLeft
                    waterBean.t = newTop
                    waterBean.r = newRight
                    waterBean.b = newBottom

                    // layout() moves the view directly without a layout pass, so a later pass
                    // would reset it unless the margins are updated on release.
                    layout(
                        newLeft,
                        newTop,
                        newRight,
                        newBottom
                    )
                }
            }
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                downTime = System.currentTimeMillis()

                parentLeft = 0
                // The cast requires the view to be attached to a ViewGroup.
                parentRight = (parent as ViewGroup).measuredWidth
                parentTop = 0
                parentBottom = (parent as ViewGroup).measuredHeight

            }

            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                val layoutParams = layoutParams
                if (layoutParams is LayoutParams) {
                    // Storing left and top as margins keeps the dragged position when the parent
                    // lays out again. This happens only for ConstraintLayout params.
                    layoutParams.leftMargin = left
                    layoutParams.topMargin = top
                }
                val moveX = abs(event.x - downX)
                val moveY = abs(event.y - downY)
                // A tap means under 2 px of movement on each axis within 200 ms of the down event,
                // and it counts only when canClick is true.
                if (canClick && moveX < 2 && moveY < 2 && System.currentTimeMillis() - downTime < 200) {
                    onClick()
                }
                isPressed = false
                // Every release saves the bean, whether it was a tap or a drag.
                WaterManager.updateWater(waterBean.toWater())
                val s = waterBean.l.toString() + " " + waterBean.t + " " + waterBean.r + " " + waterBean.b
            }
        }
        // While the view is enabled it consumes every event, so the parent never receives them.
        return true
    }

    var iEditPopListener: IEditPopListener

    /**
     * Detaches from the parent, notifies the remove callback, then deletes the bean from
     * WaterManager. The cast requires a ConstraintLayout parent.
     */
    fun removeCuurView() {
        if (parent != null) {
            (parent as ConstraintLayout).removeView(this)
        }
        onRemoveCallBack?.onRemove(waterBean)
        WaterManager.removeWater(waterBean.toWater())
    }

    init {
        this.waterBean = waterBean
        // saveData re-runs initView to show the edited bean data, re-enables clicks and saves.
        // clearCuurView removes this item, and onDismiss only re-enables clicks.
        iEditPopListener = object : IEditPopListener() {
            override fun saveData() {
                super.saveData()
                initView()
                this@DragView.setClickEnabled(true)
                WaterManager.updateWater(this@DragView.waterBean.toWater())
            }

            override fun clearCuurView() {
                super.clearCuurView()
                removeCuurView()
            }

            override fun onDismiss() {
                super.onDismiss()
                this@DragView.setClickEnabled(true)
            }
        }
        // Inflating with this as root but not attaching gives the child this layout's LayoutParams
        // before addView adds it.
        addView(LayoutInflater.from(context).inflate(getLayoutId(), this, false))
        // initView runs after the child is added, so subclasses can find their views in it.
        initView()
    }
}
