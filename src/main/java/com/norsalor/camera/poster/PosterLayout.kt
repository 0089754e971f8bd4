/*
 * Lays out poster child views, lets touches select, drag, pinch, rotate, copy or delete one of
 * them, and renders the poster to a bitmap. A down touch picks a BasePosterView child into
 * selectedView. The view then fills the shared center point, and updateHandleRects places the
 * frame and the four handle rectangles around it. dispatchDraw paints those rectangles rotated by
 * the child's rotation, and isPointInRect tests handle touches with the same rotation. The center
 * must be filled before updateHandleRects runs, because every rectangle is positioned from it.
 */
package com.norsalor.camera.poster

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import app.util.DisplayUtils
import com.norsalor.camera.R
import kotlin.math.atan

/**
 *功能：海报布局，负责视图布局、视图交互、渲染等
 */
class PosterLayout : ConstraintLayout {

    /**
     * Angle in whole degrees of the line through the first two pointers, as of the last event
     * handleRotation saw; each move is compared against it.
     */
    var lastAngle = 0

    companion object


    private var selectedView: BasePosterView? = null //当前选中的Poster控件
    /**
     * Mode 1 makes moves call singleScale and updateRotation, and mode 2 calls moveBy. Mode 3 does
     * nothing in that branch, because two-finger moves go to scaleDetector and handleRotation
     * instead.
     */
    private var touchMode = 0 //触摸模式，0：普通触摸模式，1：旋转模式，2：移动模式，3：缩放模式(捏屏)
    /**
     * True only during an ACTION_MOVE in mode 2. While it is set, dispatchDraw hides the frame and
     * onTouchEvent skips recomputing the handle rectangles.
     */
    private var moving = false //是否正在移动(移动手指，不包括捏屏和旋转)
    /**
     * Filled by the selected view's fillCenter; the frame, the handles and the rotation pivot are
     * all placed around it.
     */
    private var center = PointF() //中心位置
    private val longPressTimeout = 200L //点击判定的最大时长，单位：ms

    //捏屏
    private val scaleListener = object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        // The factor is the ratio between consecutive finger spans: fingers going from 200 px to
        // 220 px apart give 1.1. Nothing happens when no view is selected.
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val scaleFactor = detector.scaleFactor
            selectedView?.doubleScale(scaleFactor)
            return true
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int, defStyleRes: Int)
            : super(context, attrs, defStyle, defStyleRes)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int)
            : this(context, attrs, defStyle, 0)

    constructor(context: Context, attrs: AttributeSet?)
            : this(context, attrs, 0)

    constructor(context: Context) : this(context, null)

    /**
     * Keeps scaled or rotated children, and handles drawn past a child's bounds, visible.
     */
    init {
        clipChildren = false //不裁剪视图
        clipToPadding = false //不裁切padding
    }

    private val scaleDetector = ScaleGestureDetector(context, scaleListener)

    private val deleteIcon: Bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.icon_poster_del)
    private val rotateIcon: Bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.icon_poster_rotate)
    private val copyIcon: Bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.icon_poster_copy)
    private val uploadIcon: Bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.icon_poster_upload_pic)

    /**
     * One paint serves both the stroked frame, whose width is 3 scaled by density, and the icon
     * bitmaps.
     */
    private val paint: Paint = Paint().apply {
        textSize = 60f;
        color = Color.parseColor("#FFB246");
        style = Paint.Style.STROKE;
        strokeWidth = DisplayUtils.scaleByDensity(3).toFloat()
        isAntiAlias = true
    }

    /**
     * All five rectangles are unrotated and in this layout's coordinates; rotation is applied only
     * when drawing and hit-testing.
     */
    private val contentRect = Rect()
    private val deleteRect = Rect()
    private val rotateRect = Rect()
    private val copyRect = Rect()
    private val uploadRect = Rect()


    /**
     * 更新四个图标与视图内容的位置
     */
    private fun updateHandleRects(view: BasePosterView) {
        // getDrawingRect gives the unscaled size, which is multiplied by the view's scale. A
        // 200x100 view at scale 1.5 centered at (500,400) yields (350,325)-(650,475).
        view.getDrawingRect(contentRect)
        val w = (contentRect.width() * view.scaleX).toInt()
        val h = (contentRect.height() * view.scaleY).toInt()
        contentRect.left = (center.x - w / 2.0f).toInt()
        contentRect.top = (center.y - h / 2.0f).toInt()
        contentRect.right = w + contentRect.left
        contentRect.bottom = h + contentRect.top

        // Delete centers on the top-left corner, copy on the top-right, rotate on the bottom-right
        // and upload on the center. With a 40 px delete icon and the corner (350,325), deleteRect
        // becomes (330,305)-(370,345).
        deleteRect.left = contentRect.left - deleteIcon.width / 2
        deleteRect.top = contentRect.top - deleteIcon.height / 2
        deleteRect.right = deleteRect.left + deleteIcon.width
        deleteRect.bottom = deleteRect.top + deleteIcon.height

        copyRect.left = contentRect.right - copyIcon.width / 2
        copyRect.top = contentRect.top - copyIcon.height / 2
        copyRect.right = copyRect.left + copyIcon.width
        copyRect.bottom = copyRect.top + copyIcon.height

        rotateRect.left = contentRect.right - rotateIcon.width / 2
        rotateRect.top = contentRect.bottom - rotateIcon.height / 2
        rotateRect.right = rotateRect.left + rotateIcon.width
        rotateRect.bottom = rotateRect.top + rotateIcon.height

        uploadRect.left = (center.x - uploadIcon.width / 2).toInt()
        uploadRect.top = (center.y - uploadIcon.height / 2).toInt()
        uploadRect.right = uploadRect.left + uploadIcon.width
        uploadRect.bottom = uploadRect.top + uploadIcon.height
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Children are drawn first so the frame and icons land on top of them.
        super.dispatchDraw(canvas)
        selectedView?.run {
            // Inside run, moving is the selected view's own property: it receives the layout's
            // flag, and the frame is drawn only when no drag is in progress.
            moving = this@PosterLayout.moving
            if (!moving) {
                val angle = rotation
                canvas.rotate(angle, center.x, center.y)
                canvas.apply {
                    drawRect(contentRect, paint) //画框
                    drawBitmap(deleteIcon, deleteRect.left.toFloat(), deleteRect.top.toFloat(), paint) //画删除图标
                    drawBitmap(copyIcon, copyRect.left.toFloat(), copyRect.top.toFloat(), paint) //画复制图标
                    drawBitmap(rotateIcon, rotateRect.left.toFloat(), rotateRect.top.toFloat(), paint) //画旋转图标
                    if (canUpload()) {
                        drawBitmap(
                            uploadIcon,
                            uploadRect.left.toFloat(),
                            uploadRect.top.toFloat(),
                            paint
                        )
                    }
                }
                canvas.rotate(-rotation, center.x, center.y)
            }
        }
    }

    /**
     * 清空选中状态
     */
    fun clearSelection() {
        for (child in children) {
            if (child is BasePosterView) {
                child.setFocus(false)
            }
        }
        selectedView = null
        invalidate()
    }

    /**
     * 用两个手指旋转视图
     */
    private fun handleRotation(event: MotionEvent): Boolean {
        // atan of the slope yields an angle in (-90, 90). The call needs two pointers, which
        // onTouchEvent guarantees.
        selectedView?.run {
            val angle = (atan(
                (event.getY(0) - event.getY(1)).toDouble() / (event.getX(0) - event.getX(1))
            ) * 180 / Math.PI).toInt()


            when (event.actionMasked) {

                MotionEvent.ACTION_DOWN,
                MotionEvent.ACTION_POINTER_DOWN,
                MotionEvent.ACTION_POINTER_UP -> {
                    // Resetting the baseline on down and pointer changes keeps the next move from
                    // producing a jump.
                    lastAngle = angle
                }
                MotionEvent.ACTION_MOVE -> {
                    // A change beyond ±45 degrees is replaced by a 5-degree step in the opposite
                    // direction. From 88 to -88 the difference is -176, so rotation gains 5. From
                    // 10 to 25 it gains 15.
                    if (angle - lastAngle > 45) {
                        rotateTo(rotation - 5f)
                    } else if (angle - lastAngle < -45) {
                        rotateTo(rotation + 5f)
                    } else
                        rotateTo(rotation + (angle - lastAngle))
                    lastAngle = angle
                }


            }
        }
        return true
    }


    /**
     * 让"照片"的背景颜色切换，以闪烁方式提醒用户需要上传照片
     */
    fun startBlinkAnimation() {

        // 600 ms per pass with 5 reversing repeats gives six passes, about 3.6 s in all.
        val alphaAnimation = AlphaAnimation(0.1f, 1.0f) //alpha变化动画
        alphaAnimation.duration = 600   //一次周期600ms
        alphaAnimation.repeatCount = 5  //闪烁5次
        alphaAnimation.repeatMode = Animation.REVERSE //往返重复

        // Only ImagePV children whose canUpload is true get the animation and the background
        // changes.
        val lst = mutableListOf<View>()//保存可上传的视图
        for (child in children) {
            if (child is ImagePV && child.canUpload()) {
                child.run {
                    animation = alphaAnimation
                    lst.add(this)
                }
            }
        }
        alphaAnimation.start()
        // The listener gives the listed views a translucent red background on start and a
        // transparent one on end.
        alphaAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
                lst.forEach {
                    it.setBackground(ColorDrawable(Color.parseColor("#33FF1F1F")))
                }
            }

            override fun onAnimationEnd(animation: Animation?) {
                lst.forEach {
                    it.setBackground(ColorDrawable(Color.TRANSPARENT))
                }
            }

            override fun onAnimationRepeat(animation: Animation?) {}
        })
    }

    /**
     * 将海报视图渲染成bitmap
     */
    fun getBitmap(): Bitmap {
        // createBitmap throws if the layout has not been measured yet, because its width or height
        // would be 0.
        val b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // Because draw runs synchronously, it is the null selection that keeps the frame out of
        // the bitmap. The selection is not restored afterwards.
        selectedView = null //确保"删除"、"旋转"、"复制"图标不渲染到bitmap上
        invalidate()
        draw(Canvas(b))
        return b
    }

    /**
     * 测试按压区域是否落在[view]的视图上
     * @param rect   用于保存view的区域
     * @param x      按压区域的横坐标，相对于this的坐标系统
     * @param y      按压区域的纵坐标，相对于this的坐标系统
     * @param expand 是否扩大"命中"区域
     */
    private fun hitTestView(
        rect: Rect,
        view: BasePosterView,
        x: Float,
        y: Float,
        expand: Boolean = false
    ): Boolean {
        // Expanding by half an icon on each side lets touches on the handles that stick out past
        // the view still count as hits.
        view.getHitRect(rect)
        if (expand) {
            rect.left -= deleteIcon.width / 2
            rect.right += copyIcon.width / 2
            rect.top -= deleteIcon.height / 2
            rect.bottom += rotateIcon.height / 2
        }
        // Bounds are inclusive, and the touch coordinates are truncated to int before comparing.
        return rect.left <= x.toInt() && rect.right >= x.toInt() && rect.top <= y.toInt() && rect.bottom >= y.toInt()
    }

    /**
     * 在(x,y)坐标处查找视图，当找到时设置其获得焦点
     */
    private fun findViewAt(x: Float, y: Float): BasePosterView? {
        // The selected view is tested first, with the expanded area, so touches on its handles
        // keep it selected even over another child. Otherwise the highest-index child under the
        // point wins. The previous selection's focus is not cleared here.
        val rect = Rect()
        selectedView?.run {
            if (hitTestView(rect, this, x, y, true)) {
                return selectedView;
            }
        }
        for (i in childCount - 1 downTo 0) {
            val child = getChildAt(i)
            if (child is BasePosterView) {
                if (hitTestView(rect, child, x, y)) {
                    child.setFocus(true)
                    return child
                }
            }
        }
        return null;
    }

    /**
     * 判断坐标点(x,y)是否在区域rect内
     * @param rect 矩形区域
     * @param x      横坐标
     * @param y      纵轴坐标
     */
    private fun isPointInRect(rect: Rect, x: Float, y: Float): Boolean {
        // With a selection, the rectangle is rotated about the center and the point is tested
        // against the axis-aligned bounds of the result. At 45 degrees a 40x40 handle's bounds
        // grow to about 56.6 px square.
        selectedView?.run {
            val matrix = Matrix()
            val angle = rotation
            matrix.setRotate(angle, center.x, center.y)
            val rect2 = RectF()
            val rectF = RectF()
            rectF.left = rect.left.toFloat();
            rectF.top = rect.top.toFloat();
            rectF.right = rect.right.toFloat();
            rectF.bottom = rect.bottom.toFloat();
            matrix.mapRect(rect2, rectF);
            return x >= rect2.left && x <= rect2.right && y >= rect2.top && y <= rect2.bottom;
        }
        return rect.left <= x.toInt() && rect.right >= x.toInt() && rect.top <= y.toInt() && rect.bottom >= y.toInt()
    }

    /**
     * 为当前被选中的视图重新获得焦点
     */
    fun refocusSelected() {
        // Posted so it runs after pending layout, calling fillCenter before updateHandleRects
        // because the rectangles depend on the center.
        selectedView?.run selected@{
            post(object : Runnable {
                override fun run() {
                    fillCenter(center)
                    updateHandleRects(this@selected)
                    this@PosterLayout.invalidate()
                }
            })
        }
    }

    /**
     * 重置"删除"、"旋转"、"复制"、"上传"图标矩形
     */
    private fun resetHandleRects() {
        // Zeroing the handle rectangles stops stale positions from an earlier selection from
        // catching new touches.
        deleteRect.set(0, 0, 0, 0);
        copyRect.set(0, 0, 0, 0);
        rotateRect.set(0, 0, 0, 0);
        uploadRect.set(0, 0, 0, 0)
    }

    /**
     * 将所有直接子节点按比例缩放
     */
    fun scaleChildren(ratio: Float) {
        // Every direct child is scaled, whether it is a poster view or not.
        for (child in children) {
            child.scaleX = child.scaleX * ratio
            child.scaleY = child.scaleY * ratio
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN,
            MotionEvent.ACTION_POINTER_DOWN -> {
                if (null == selectedView) {
                    resetHandleRects();
                }
                // event.x and event.y belong to pointer index 0, even for ACTION_POINTER_DOWN.
                // Pointer 1 is tried only when nothing is selected yet.
                findViewAt(event.x, event.y)?.run {
                    selectedView = this
                }
                if (null == selectedView && event.pointerCount == 2) {
                    findViewAt(event.getX(1), event.getY(1))?.run {
                        selectedView = this
                    }
                }
                // The center is refreshed here, but the handle rectangles still come from the last
                // updateHandleRects call.
                selectedView?.beginGesture(event.x, event.y)//开始手势
                selectedView?.fillCenter(center)
                // The first matching handle wins, in the order rotate, copy, delete, upload. Copy,
                // delete and upload leave touchMode unchanged.
                when {
                    isPointInRect(rotateRect, event.x, event.y) -> {
                        touchMode = 1
                    }
                    isPointInRect(copyRect, event.x, event.y) -> {
                        selectedView?.duplicate()//复制一个视图
                    }
                    isPointInRect(deleteRect, event.x, event.y) -> {
                        selectedView?.run {
                            this@PosterLayout.removeView(this)
                        }
                        selectedView = null
                    }
                    selectedView?.canUpload() == true && isPointInRect(
                        uploadRect,
                        event.x,
                        event.y
                    ) -> {
                        selectedView?.showEditDialog()//显示编辑对话框
                    }
                    else -> {
                        // Touches outside every handle become mode 3 with several fingers and mode
                        // 2 with one.
                        if (event.pointerCount > 1) {
                            touchMode = 3
                        } else {
                            touchMode = 2
                        }
                    }
                }
            }

            MotionEvent.ACTION_UP -> {
                val s = event.downTime.toString() + " " + event.eventTime
                selectedView?.fillCenter(center)
                // A drag-mode press lasting at most 200 ms counts as a tap. hitTestView overwrites
                // contentRect with the view's hit rect, and a tap outside it deselects the view.
                if (selectedView != null && touchMode == 2) {
                    if (event.eventTime - event.downTime <= longPressTimeout) {
                        updateHandleRects(selectedView!!)
                        val hitViewed: Boolean =
                            hitTestView(contentRect, selectedView!!, event.x, event.y)
                        if (!hitViewed) {
                            selectedView?.moving = false
                            selectedView = null
                        }
                    }
                }
                // Only the last finger's ACTION_UP resets the mode; ACTION_POINTER_UP does not.
                touchMode = 0;
            }
            MotionEvent.ACTION_MOVE -> {
                if (touchMode == 2) {
                    selectedView?.moveBy(event.x, event.y)
                } else if (touchMode == 1) {
                    selectedView?.singleScale(event.x, event.y)
                    selectedView?.updateRotation(event.x, event.y)
                }
            }
            else -> {

            }
        }

        // Exactly two pointers go to pinch and rotation handling; any other count goes to the base
        // handler.
        if (event.pointerCount != 2) {
            super.onTouchEvent(event)
        } else {
            scaleDetector.onTouchEvent(event)
            handleRotation(event)
        }
        // The rectangles are recomputed only when the event is not a mode-2 move, so they are
        // refreshed on the event that ends a drag.
        moving = event.action == MotionEvent.ACTION_MOVE && touchMode == 2
        selectedView?.run {
            if (!this@PosterLayout.moving) {
                updateHandleRects(this)
            }
        }
        invalidate()
        // Every event is consumed and triggers a redraw.
        return true
    }

    /**
     * 设置子视图获得焦点
     */
    fun setFocusChild(b: BasePosterView) {
        // The runnable fills the center from whichever view is selected when it runs, and builds
        // the rectangles around b.
        this.selectedView = b
        b.post(object : Runnable {
            override fun run() {
                selectedView?.fillCenter(center)
                updateHandleRects(b)
                invalidate()
            }
        })
    }
}
