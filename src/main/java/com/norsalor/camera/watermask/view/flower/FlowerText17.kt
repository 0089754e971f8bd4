/*
 * Pairs a TextView, flower17Bg, with a StrokeTextView, flower17Tv, and both show identical text in
 * one medium-weight font. initView sets that font on both views, including the stroke view's
 * outline. It also gives flower17Tv an outline in #676DB8 with a stroke width based on screen
 * density. changeContent writes the same string to both views.
 */
package com.norsalor.camera.watermask.view.flower

import android.content.Context
import android.widget.TextView

import com.norsalor.camera.R
import com.norsalor.camera.watermask.bean.WaterFlowerTextBean
import com.norsalor.camera.watermask.view.StrokeTextView

import app.util.DisplayUtils

class FlowerText17(
    context: Context,
    bean: WaterFlowerTextBean
) : FlowerTextBase(context, bean) {
    override fun getLayoutId() = 2131492992

    override fun initView() {
        super.initView()
        val typeFace = getTypeFace("fonts/Alibaba_PuHuiTi_Medium.otf")
        flowerRootView.findViewById<TextView>(R.id.flower17Bg).typeface = typeFace
        flowerRootView.findViewById<StrokeTextView>(R.id.flower17Tv).typeface = typeFace
        flowerRootView.findViewById<StrokeTextView>(R.id.flower17Tv).setOutLineTextViewTypeface(typeFace)
        // The stroke width is 1 scaled by screen density, then converted to Float for
        // setStrokeWidth.
        flowerRootView.findViewById<StrokeTextView>(R.id.flower17Tv).setStrokeWidth(DisplayUtils.scaleByDensity(1).toFloat())
        flowerRootView.findViewById<StrokeTextView>(R.id.flower17Tv).setOutLineColor("#676DB8")
    }

    override fun changeContent(content: String) {
        flowerRootView.findViewById<TextView>(R.id.flower17Bg).text = content
        flowerRootView.findViewById<StrokeTextView>(R.id.flower17Tv).text = content
    }
}
