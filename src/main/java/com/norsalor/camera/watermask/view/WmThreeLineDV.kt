/*
 * Shows a three-line watermark of a title and two description lines, taken from a
 * WaterThreeLineBean. initView casts the bean, chooses font sizes from the text lengths and fills
 * the lines. The view is anchored to the container's right edge, and a click opens ThreeLineEditor
 * on the cast bean.
 */
package com.norsalor.camera.watermask.view

import android.content.Context
import android.util.TypedValue
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.util.DisplayUtils
import app.watermask.edit.ThreeLineEditor
import com.norsalor.camera.R
import com.norsalor.camera.watermask.bean.BaseWaterBean
import com.norsalor.camera.watermask.bean.WaterThreeLineBean

/**
 * 三行水印
 */
class WmThreeLineDV : DragView {

    private lateinit var cuurBean: WaterThreeLineBean

    override fun getLayoutId(): Int = R.layout.layout_watermask_three_line

    constructor(context: Context, waterBean: BaseWaterBean) : super(context, waterBean)

    /**
     * Empty, so dark and light modes leave this watermark unchanged.
     */
    override fun checkoutMode(isDark: Boolean) {
    }

    override fun getDefaultLocateImpl(containerId: Int): ConstraintLayout.LayoutParams {
        val layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.topToTop = containerId
        layoutParams.bottomToBottom = containerId
        layoutParams.rightToRight = containerId
        layoutParams.rightMargin = DisplayUtils.scaleByDensity(15)
        // Top and bottom constraints together let verticalBias 0.7 place the view 70% of the way
        // down the free space.
        layoutParams.verticalBias = 0.7f
        return layoutParams
    }

    override fun initView() {
        cuurBean = waterBean as WaterThreeLineBean
        findViewById<TextView>(R.id.tv_title).apply {
            // Sizes are in dip, so they do not follow the user's font scale: a 6-character title
            // gets 18, a 7-character title gets 14.
            if(cuurBean.title.length <= 6){
                setTextSize(TypedValue.COMPLEX_UNIT_DIP,18f)
            }else{
                setTextSize(TypedValue.COMPLEX_UNIT_DIP,14f)
            }
            text = cuurBean.title
        }
        findViewById<TextView>(R.id.tv_des1).apply {
            // The same rule applies here with a 10-character limit, e.g. 10 characters give 14 and
            // 11 give 12.
            if(cuurBean.des.length <= 10){
                setTextSize(TypedValue.COMPLEX_UNIT_DIP,14f)
            }else{
                setTextSize(TypedValue.COMPLEX_UNIT_DIP,12f)
            }
            text = cuurBean.des
        }
        findViewById<TextView>(R.id.tv_des2).apply {
            // The second description line keeps the layout's own size at any length.
            text = cuurBean.des2
        }
    }

    override fun onClick() {
        super.onClick()
        // Passes cuurBean, the same object as waterBean after the cast in initView.
        ThreeLineEditor(context, cuurBean).show2(iEditPopListener)
    }
}
