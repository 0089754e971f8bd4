/*
 * Flower text style that shows its content behind a currency sign, with an asset font set on
 * flowerTv in initView after the base setup.
 */
package com.norsalor.camera.watermask.view.flower

import android.content.Context
import android.widget.TextView
import com.norsalor.camera.R
import com.norsalor.camera.watermask.bean.WaterFlowerTextBean

class FlowerText29(context: Context, bean: WaterFlowerTextBean) : FlowerTextBase(context, bean) {
    override fun changeContent(content: String) {
        // A sign and a space are always put in front of the text, so "9.9" shows as "¥ 9.9" and
        // empty content still shows "¥ ".
        flowerRootView.findViewById<TextView>(R.id.flowerTv).text = "¥ $content"
    }

    override fun initView() {
        super.initView()
        flowerRootView.findViewById<TextView>(R.id.flowerTv).typeface = getTypeFace("fonts/zhan_ku_wen_yi_ti.ttf")
    }

    override fun getLayoutId(): Int {
        return R.layout.view_watermark_flower_text_29
    }
}
