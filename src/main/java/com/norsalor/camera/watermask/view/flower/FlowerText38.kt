/*
 * Flower text style that keeps the base class handling of content and only sets the flowerTv
 * typeface from an asset font, after the base setup has run in initView.
 */
package com.norsalor.camera.watermask.view.flower

import android.content.Context
import android.widget.TextView
import com.norsalor.camera.R
import com.norsalor.camera.watermask.bean.WaterFlowerTextBean

class FlowerText38(context: Context, bean: WaterFlowerTextBean) : FlowerTextBase(context, bean) {

    override fun initView() {
        super.initView()
        val typeFace = getTypeFace("fonts/yang_dong_lin_stone.ttf")
        flowerRootView.findViewById<TextView>(R.id.flowerTv).typeface = typeFace
    }

    override fun getLayoutId(): Int {
        return R.layout.view_watermark_flower_text_38
    }
}
