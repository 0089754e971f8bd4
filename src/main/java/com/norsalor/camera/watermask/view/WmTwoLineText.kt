/*
 * Shows a watermark of two rows, each an icon next to a text, filled from a WaterBrandShowBean.
 * initView casts the bean, gives both rows one background chosen by bgType, and looks up each
 * row's icon by its title in WatermarkRegistry.iconResIds. getDefaultLocateImpl pins the view near
 * the bottom-left of the anchor id. A tap runs the base onClick and then opens BrandShowEditor2 on
 * the same bean with iEditPopListener.
 */
package com.norsalor.camera.watermask.view

import android.annotation.SuppressLint
import android.content.Context
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.asset.WatermarkRegistry
import app.util.DisplayUtils
import app.watermask.edit.BrandShowEditor2
import com.norsalor.camera.R
import com.norsalor.camera.watermask.bean.BaseWaterBean
import com.norsalor.camera.watermask.bean.WaterBrandShowBean

/**
 * 两行品牌展示水印
 */
class WmTwoLineText(
    context: Context,
    waterBean: BaseWaterBean
) : DragView(context, waterBean) {

    /**
     * Assigned only in initView; because it is lateinit, onClick throws
     * UninitializedPropertyAccessException if it runs before initView.
     */
    lateinit var cuurBean: WaterBrandShowBean

    override fun getDefaultLocateImpl(bottomToBottom: Int): ConstraintLayout.LayoutParams {
        val params = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
        params.bottomToBottom = bottomToBottom
        // The one id passed in anchors both the bottom and the left edge, so the view sits 20dp up
        // and 86dp in from the left of that id, with both margins scaled by density.
        params.leftToLeft = bottomToBottom
        // 20dp
        params.bottomMargin = DisplayUtils.scaleByDensity(20)
        params.leftMargin = DisplayUtils.scaleByDensity(86)
        return params
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun initView() {
        cuurBean = waterBean as WaterBrandShowBean
        // bgType 1 and 2 each give both rows the same drawable; any other value keeps whatever
        // background the layout sets.
        when (cuurBean.bgType) {
            1 -> {
                findViewById<LinearLayout>(R.id.ll_title1).background =
                    getContext().getDrawable(2131231461)
                findViewById<LinearLayout>(R.id.ll_title2).background =
                    getContext().getDrawable(2131231461)
            }
            2 -> {
                findViewById<LinearLayout>(R.id.ll_title1).background =
                    getContext().getDrawable(2131230950)
                findViewById<LinearLayout>(R.id.ll_title2).background =
                    getContext().getDrawable(2131230950)
            }
        }
        findViewById<ImageView>(R.id.type1IV)
            .setImageResource(getIconFromType(cuurBean.type1Title))
        findViewById<TextView>(R.id.type1TV).text = cuurBean.type1Info
        findViewById<ImageView>(R.id.type2IV)
            .setImageResource(getIconFromType(cuurBean.type2Title))
        findViewById<TextView>(R.id.type2TV).text = cuurBean.type2Info
    }

    // 按标题查找图标，找不到时使用默认图标
    private fun getIconFromType(title: String): Int {
        // Checking containsKey first keeps the !! below from throwing; a title that is not a key
        // gets the fixed fallback id.
        return if (WatermarkRegistry.iconResIds.containsKey(title)) {
            WatermarkRegistry.iconResIds[title]!!
        } else {
            2131231147
        }
    }

    /**
     * Dark mode leaves this watermark's colors unchanged.
     */
    override fun checkoutMode(isDarkMode: Boolean) {
    }

    override fun onClick() {
        super.onClick()
        BrandShowEditor2(context, cuurBean).show2(iEditPopListener)
    }

    override fun getLayoutId(): Int {
        return 2131493202
    }
}
