/*
 * Draws a solid colour strip along an edge of its parent: a horizontal bar across the top when the
 * bean's type is 0, otherwise a vertical bar down the left. initView builds the inner ImageView,
 * sizes it through getDefaultLocateImpl and fills it with the parsed colour. Because of this, bean
 * must be set there before the layout params are read.
 */
package com.norsalor.camera.watermask.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.norsalor.camera.R
import com.norsalor.camera.watermask.bean.BaseWaterBean
import com.norsalor.camera.watermask.bean.WaterColorBarBean
import com.bumptech.glide.Glide
import app.util.DisplayUtils

class WmColorBar(context: Context, waterBean: BaseWaterBean) : DragView(context, waterBean) {
    private lateinit var bean: WaterColorBarBean
    override fun getDefaultLocateImpl(oriPoint: Int): ConstraintLayout.LayoutParams {
        val params: ConstraintLayout.LayoutParams
        // bean.height sets the strip's thickness in both cases: the height for a horizontal bar
        // and the width for a vertical one.
        if (bean.type == 0) {
            val hh = DisplayUtils.scaleByDensity(bean.height)
            params = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                hh
            ).apply {
                leftToLeft = oriPoint
                rightToRight = oriPoint
                topToTop = oriPoint
            }
        } else {
            val ww = DisplayUtils.scaleByDensity(bean.height)
            params = ConstraintLayout.LayoutParams(
                ww,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            ).apply {
                leftToLeft = oriPoint
                topToTop = oriPoint
                bottomToBottom=oriPoint
            }
        }
        return params
    }

    @SuppressLint("Range")
    override fun initView() {
        bean = waterBean as WaterColorBarBean
        val iv = ImageView(context)
        iv.adjustViewBounds = true
        // Gives this view an id so the child's constraints can refer to it as their anchor.
        id = generateViewId()
        addView(iv, getDefaultLocateImpl(id))
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        val parseColor: Int = Color.parseColor(bean.color)
        //设置iv的颜色值
        Glide.with(this).load(ColorDrawable(parseColor))
            .into(iv);
    }

    override fun checkoutMode(isLight: Boolean) {
    }

    override fun overrideMeasure(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.wm_colorbar
    }

    init {
        this.isEnabled = false
    }
}
