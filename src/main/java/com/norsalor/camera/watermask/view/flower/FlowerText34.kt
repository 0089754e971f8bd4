/*
 * Flower text style with an outlined label: initView loads one asset font and applies it to
 * flowerTv both as its typeface and as the outline's typeface. It then sets a hex outline color
 * and a stroke width of 2 scaled by DisplayUtils.scaleByDensity.
 */
package com.norsalor.camera.watermask.view.flower

import android.content.Context
import android.widget.TextView
import app.util.DisplayUtils
import com.norsalor.camera.R
import com.norsalor.camera.watermask.bean.WaterFlowerTextBean
import com.norsalor.camera.watermask.view.StrokeTextView

class FlowerText34(context: Context, bean: WaterFlowerTextBean) : FlowerTextBase(context, bean) {

    override fun initView() {
        super.initView()
        val typeFace = getTypeFace("fonts/jiangxi_zhuokai.ttf")
        flowerRootView.findViewById<TextView>(R.id.flowerTv).typeface = typeFace

        // 细描边
        with(flowerRootView.findViewById<TextView>(R.id.flowerTv) as StrokeTextView){
            setOutLineTextViewTypeface(typeFace)
            setOutLineColor("#F2E3B8")
            setStrokeWidth(DisplayUtils.scaleByDensity(2).toFloat())
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.view_watermark_flower_text_34
    }
}
