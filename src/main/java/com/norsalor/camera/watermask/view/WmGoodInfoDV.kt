/*
 * Renders a draggable watermark with a goods name and a detail line from a WaterGoodsInfoBean,
 * placed by default at the bottom-left. initView loads one bundled medium font and applies it to
 * every text view. It then writes each string into two views: an outlined StrokeTextView and a
 * plain TextView. onClick opens GoodsInfoEditor on the same bean with the view's edit listener.
 */
package com.norsalor.camera.watermask.view

import android.content.Context
import android.graphics.Typeface
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.norsalor.camera.R
import com.norsalor.camera.watermask.bean.BaseWaterBean
import com.norsalor.camera.watermask.bean.WaterGoodsInfoBean

import app.util.DisplayUtils
import app.watermask.edit.GoodsInfoEditor

class WmGoodInfoDV(context: Context, waterBean: BaseWaterBean) :
    DragView(context, waterBean) {
    override fun getDefaultLocateImpl(id: Int): ConstraintLayout.LayoutParams {
        return ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            // Anchored to the parent id's bottom and left, so the view sits 20dp from the left
            // edge and 15dp above the bottom.
            bottomToBottom = id
            leftToLeft = id
            leftMargin = DisplayUtils.dpToPx(20f)
            bottomMargin = DisplayUtils.dpToPx(15f)
        }
    }
    private lateinit var goodInfoBean: WaterGoodsInfoBean

    override fun checkoutMode(select: Boolean) {
    }
    override fun getLayoutId(): Int {
        return 2131493184
    }

    override fun initView() {
        // Loaded once and shared by all four text views, including the outline typeface of both
        // StrokeTextViews.
        val typeface = Typeface.createFromAsset(context?.assets, "fonts/Alibaba_PuHuiTi_Medium.otf")

        goodInfoBean = waterBean as WaterGoodsInfoBean

        findViewById<StrokeTextView>(R.id.goodNameTv).typeface = typeface
        findViewById<StrokeTextView>(R.id.goodNameTv).setOutLineTextViewTypeface(typeface)
        findViewById<StrokeTextView>(R.id.goodNameTv).setOutLineColor("#676DB8")
        // The outline width comes from DisplayUtils.scaleByDensity(1), so it scales with screen
        // density.
        findViewById<StrokeTextView>(R.id.goodNameTv).setStrokeWidth(DisplayUtils.scaleByDensity(1).toFloat())

        findViewById<TextView>(R.id.goodNameTvBg).typeface = typeface

        findViewById<StrokeTextView>(R.id.detailTV).typeface = typeface
        findViewById<StrokeTextView>(R.id.detailTV).setOutLineTextViewTypeface(typeface)
        findViewById<StrokeTextView>(R.id.detailTV).setOutLineColor("#676DB8")
        findViewById<StrokeTextView>(R.id.detailTV).setStrokeWidth(DisplayUtils.scaleByDensity(1).toFloat())

        findViewById<TextView>(R.id.detailTVBg).typeface = typeface

        // Each string goes to both the outlined view and its plain counterpart, so the two keep
        // identical typeface and text.
        findViewById<StrokeTextView>(R.id.goodNameTv).text = goodInfoBean.goodName
        findViewById<TextView>(R.id.goodNameTvBg).text = goodInfoBean.goodName
        findViewById<StrokeTextView>(R.id.detailTV).text = goodInfoBean.detail
        findViewById<TextView>(R.id.detailTVBg).text = goodInfoBean.detail
    }

    override fun onClick() {
        super.onClick()
        GoodsInfoEditor(context, waterBean).show2(iEditPopListener)
    }
}
