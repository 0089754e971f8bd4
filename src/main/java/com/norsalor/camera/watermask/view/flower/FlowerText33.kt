/*
 * Flower text style that keeps the base class handling of content and only sets the flowerTv
 * typeface from an asset font, after the base setup has run in initView.
 */
package com.norsalor.camera.watermask.view.flower

import android.content.Context
import android.widget.TextView
import com.norsalor.camera.R
import com.norsalor.camera.watermask.bean.WaterFlowerTextBean

class FlowerText33(context: Context, bean: WaterFlowerTextBean) : FlowerTextBase(context, bean) {

    override fun initView() {
        super.initView()
        flowerRootView.findViewById<TextView>(R.id.flowerTv).typeface = getTypeFace("fonts/yao_soft_pen_handwriting.ttf")
    }

    override fun getLayoutId(): Int {
        return R.layout.view_watermark_flower_text_33
    }

}
