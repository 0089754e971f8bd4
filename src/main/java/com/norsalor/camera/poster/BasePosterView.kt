/*
 * Draggable, rotatable and scalable poster item inside a ConstraintLayout. The constructor loads
 * the bean, inflates the content and adds it with params that pin it to this view's own id.
 * beginGesture must run before moveBy, updateRotation or singleScale, since it records the down
 * point, the center from the hit rect, the scale distance baseline and the angle baseline that
 * those calls read and update. Rotation vibrates once on each multiple of 45 degrees. While moving
 * is set, dispatchDraw outlines the view with a border whose stroke is divided by the scale.
 * Subclasses supply the content, the default layout params and duplicate.
 */
package com.norsalor.camera.poster

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.os.Vibrator
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.util.DisplayUtils
import com.norsalor.camera.watermask.bean.BaseWaterBean
import kotlin.math.abs
import kotlin.math.atan
import kotlin.math.hypot

@SuppressLint("ClickableViewAccessibility", "ResourceType")
abstract class BasePosterView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
    var waterBean: BaseWaterBean
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Runs before the property initializers declared below it, and overrides of loadBean and
     * inflateContent run before the subclass's own property initializers, so those overrides may
     * only rely on state they set themselves.
     */
    init {
        val inflater = LayoutInflater.from(context)
        loadBean()
        inflateContent(inflater)
        // A view without an id gets its hash code as id, because createLocateParams constrains the
        // content to this id and NO_ID would leave the constraints without a target.
        if (id == View.NO_ID) {
            id = hashCode()
        }
        addView(contentView, createLocateParams(id))
    }

    protected lateinit var contentView: View

    var downX = 0f
    var downY = 0f

    var centerX = 0f
    var centerY = 0f
    private var lastDistance = 0f

    private var lastAngle = 0

    /**
     * Only a real change resets borderRect to the view's current size and redraws, so the border
     * in dispatchDraw shows or hides; assigning the same value does nothing.
     */
    var moving = false
        set(value) {
            if (field != value) {
                field = value
                borderRect.left = 0
                borderRect.top = 0
                borderRect.right = width
                borderRect.bottom = height
                invalidate()
            }
        }

    /**
     * -1 marks "not on a snap angle", so vibrateOnSnap fires only once while rotation stays on the
     * same multiple of 45.
     */
    private var lastSnapAngle = -1


    private val vibrateDuration = 30L

    protected open fun loadBean() {

    }

    protected open fun getContentLayoutId(): Int {
        return 0
    }

    protected abstract fun getDefaultLocateImpl(viewId: Int): LayoutParams

    protected val strokeWidth = DisplayUtils.scaleByDensity(3)

    protected open fun inflateContent(layoutInflater: LayoutInflater) {
        contentView = layoutInflater.inflate(getContentLayoutId(), this, false)
    }

    protected val minScale = 0.1f

    private val vibrator: Vibrator =
        context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

    /**
     * Clearing lastDistance makes the next singleScale call only record a distance and return no
     * change, and the reset call to calDegree sets the angle baseline without rotating.
     */
    fun beginGesture(x: Float, y: Float) {
        downX = x
        downY = y

        // getHitRect gives the bounds in the parent's coordinates with translation and scale
        // applied, so the touch points given to these methods are compared against a center in
        // those coordinates.
        val hitRect = hitRect
        getHitRect(hitRect)
        centerX = hitRect.centerX().toFloat()
        centerY = hitRect.centerY().toFloat()
        lastDistance = 0f
        calDegree(x, y, true)
    }

    fun updateRotation(x: Float, y: Float) {
        calDegree(x, y)
        invalidate()
    }

    /**
     * The relative delta is added to the scale: lastDistance 100 and distance 110 give 2 * 10 /
     * 100 = 0.2, so scale 1.0 becomes 1.2. Any result below minScale is clamped to 0.1 on both
     * axes.
     */
    fun singleScale(x: Float, y: Float) {
        val delta = calcScaleDelta(x, y)
        val nwScale = scaleX + delta
        val scaleLog = "singleScale::$nwScale"
        if (nwScale < minScale) {
            scaleX = minScale
            scaleY = minScale
        } else {
            scaleX = nwScale
            scaleY = nwScale
        }
    }

    /**
     * Here delta is a factor, not an increment: scale 0.5 times 0.1 gives 0.05, which is clamped
     * up to 0.1.
     */
    open fun doubleScale(delta: Float) {
        val nwScale = scaleX * delta
        if (nwScale < minScale) {
            scaleX = minScale
            scaleY = minScale
        } else {
            scaleX = nwScale
            scaleY = nwScale
        }
    }

    /**
     * Only the movement since the last point is added, then that point becomes the new reference,
     * so repeated calls never apply the same offset twice; it also turns the border on.
     */
    fun moveBy(x: Float, y: Float) {
        translationX += (x - downX)
        translationY += (y - downY)
        downX = x
        downY = y
        moving = true

    }

    private val vibrateDistance = 5.0f

    /**
     * Truncates to whole degrees and applies only when that differs from the current rotation by
     * at least one degree: 30.7 becomes 30 and is skipped when rotation is already 30.
     */
    open fun rotateTo(value: Float) {
        val nowV = value.toInt()
        if (abs(nowV - rotation) >= 1) {
            this.rotation = nowV.toFloat()
            vibrateOnSnap(nowV)
        }
    }

    abstract fun duplicate()

    private val oneSnapAngle = 45


    // Vibrates once each time the rotation lands on a multiple of the snap angle
    private fun vibrateOnSnap(angle: Int) {
        // Kotlin's % keeps the sign, so 0, -45 and 90 all count as snap angles.
        if (angle % oneSnapAngle == 0) {
            if (lastSnapAngle != angle) {
                lastSnapAngle = angle
                vibrator.vibrate(vibrateDuration)
            }
        } else {
            lastSnapAngle = -1
        }
    }


    /**
     * A point straight above or below the center only sets a 90-degree baseline on reset and is
     * otherwise skipped, since the ratio would be infinite or
     * undefined. atan only spans -90..90 degrees, so a jump over 45 between samples is treated as
     * wrapping and replaced by a fixed 5-degree step.
     */
    private fun calDegree(x: Float, y: Float, needReset: Boolean = false) {
        val lenA = centerX - x
        val lenB = centerY - y
        if (lenA == 0f) {
            if (needReset) {
                lastAngle = 90
            }
            return
        }
        // Center (100,100) and touch (50,50) give lenA 50, lenB 50, tan 1, angle 45; touch
        // (150,50) gives lenA -50, tan -1, angle -45.
        val tan = lenB.toDouble() / lenA
        val angle = (atan(tan) * 180 / Math.PI).toInt()
        if (needReset) {
            lastAngle = angle
        } else {
            // With lastAngle 80 and angle -85 the difference is -165, below -45, so rotation moves
            // by +5 instead of -165.
            if (angle - lastAngle > 45) {
                rotateTo(rotation - vibrateDistance)
            } else if (angle - lastAngle < -45) {
                rotateTo(rotation + vibrateDistance)
            } else {
                rotateTo(rotation + (angle - lastAngle))
            }
            lastAngle = angle
        }
    }

    /**
     * Returns twice the relative change in distance from the center. The first sample after
     * beginGesture returns 0. A touch exactly on the center stores 0, so the following call is
     * treated as a first sample again.
     */
    private fun calcScaleDelta(x: Float, y: Float): Float {
        val distance = hypot((y - centerY).toDouble(), (x - centerX).toDouble()).toFloat()
        if (lastDistance == 0f) {
            lastDistance = distance
            return 0f
        }
        val scaleDelta = 2.0f * (distance - lastDistance) / lastDistance
        lastDistance = distance
        return scaleDelta
    }


    /**
     * A nonzero locate in the bean takes precedence over the subclass default.
     */
    fun getDefaultLocate(viewId: Int): LayoutParams {
        return if (waterBean.locate != 0) {
            decodeLocate(viewId)
        } else {
            getDefaultLocateImpl(viewId)
        }
    }

    // Digits of locate: width, height, vertical anchor, horizontal anchor
    private fun decodeLocate(viewId: Int): LayoutParams {
        // Only the first four characters of the decimal form are read, so locate needs at least
        // four digits.
        val nowStr = waterBean.locate.toString()
        val defALLIndex = nowStr[0]
        // 3 maps to 0 (match constraints), 2 to -1 (MATCH_PARENT), anything else to -2
        // (WRAP_CONTENT). For 3122: match-constraint width, wrap height, constrained top and
        // bottom and left and right, so centered both ways.
        val nowWidth = when (defALLIndex) {
            '3' -> 0
            '2' -> -1
            else -> -2
        }
        val nowLayoutParams = LayoutParams(nowWidth, when (nowStr[1]) {
            '3' -> 0
            '2' -> -1
            else -> -2
        })

        when (nowStr[2]) {
            '1' -> {
                nowLayoutParams.topToTop = viewId
            }
            '2' -> {
                nowLayoutParams.topToTop = viewId
                nowLayoutParams.bottomToBottom = viewId
            }
            '3' -> {
                nowLayoutParams.bottomToBottom = viewId
            }
            else -> {

            }
        }
        when (nowStr[3]) {
            '1' -> {
                nowLayoutParams.leftToLeft = viewId
            }
            '2' -> {
                nowLayoutParams.leftToLeft = viewId
                nowLayoutParams.rightToRight = viewId
            }
            '3' -> {
                nowLayoutParams.rightToRight = viewId
            }
            else -> {

            }
        }

        // Margins are density-scaled and passed in setMargins order (left, top, right, bottom), so
        // the array needs at least four entries.
        waterBean.margins?.let {
            nowLayoutParams.setMargins(
                DisplayUtils.scaleByDensity(it[0]),
                DisplayUtils.scaleByDensity(it[1]),
                DisplayUtils.scaleByDensity(it[2]),
                DisplayUtils.scaleByDensity(it[3])
            )
        }
        if (waterBean.useBias) {
            nowLayoutParams.horizontalBias = waterBean.hBias
            nowLayoutParams.verticalBias = waterBean.vBias
        }
        return nowLayoutParams
    }

    /**
     * Wrap content constrained on all four sides to viewId, which centers the content inside this
     * view; init uses this for contentView.
     */
    protected open fun createLocateParams(viewId: Int): LayoutParams {
        val nowLayoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        nowLayoutParams.leftToLeft = viewId
        nowLayoutParams.rightToRight = viewId
        nowLayoutParams.topToTop = viewId
        nowLayoutParams.bottomToBottom = viewId
        return nowLayoutParams
    }

    private val hitRect = Rect()

    open fun canUpload(): Boolean {
        return false
    }


    open fun showEditDialog() {

    }


    private val borderRect = Rect()

    private val borderPaint = Paint().apply {
        textSize = 60f
        color = Color.parseColor("#FFB246")
        style = Paint.Style.STROKE
        strokeWidth = this.strokeWidth
        isAntiAlias = true
    }

    /**
     * The border is drawn after the children so it sits on top. The canvas carries the view's
     * scale, so dividing by it keeps the on-screen width: a 9 px stroke at scale 2 is drawn at
     * 4.5. The zero check avoids dividing by zero.
     */
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        if (moving) {
            borderPaint.strokeWidth =
                if (scaleX == 0f) strokeWidth.toFloat() else strokeWidth / abs(scaleX)
            canvas.drawRect(borderRect, borderPaint)
        }
    }

    /**
     * Writes the center, in the parent's coordinates, into the caller's point and reuses hitRect
     * instead of allocating.
     */
    fun fillCenter(centerPointF: PointF) {
        getHitRect(hitRect)
        centerPointF.x = hitRect.centerX().toFloat()
        centerPointF.y = hitRect.centerY().toFloat()
    }


    /**
     * false does nothing. true requires the parent to be a PosterLayout, clears its selection and
     * then makes this view the focused child.
     */
    fun setFocus(focus: Boolean) {
        if (focus) {
            (parent as PosterLayout).run {
                clearSelection()
                setFocusChild(this@BasePosterView)
            }
        }
    }


}
