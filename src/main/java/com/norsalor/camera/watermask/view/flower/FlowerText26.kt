/*
 * Renders a flower text style whose layout holds two text views, flowerBgTv and flowerTv, that are
 * always given the same string and the same asset typeface. The typeface is set in initView after
 * the base setup, and each content change goes to both views.
 */
package com.norsalor.camera.watermask.view.flower

import android.content.Context
import android.widget.TextView
import com.norsalor.camera.R
import com.norsalor.camera.watermask.bean.WaterFlowerTextBean

class FlowerText26(context: Context, bean: WaterFlowerTextBean) : FlowerTextBase(context, bean) {
    /**
     * Both views must get the same content; updating only one would leave the two layers showing
     * different text.
     */
    override fun changeContent(content: String) {
        flowerRootView.findViewById<TextView>(R.id.flowerBgTv).text = content
        flowerRootView.findViewById<TextView>(R.id.flowerTv).text = content
    }

    override fun initView() {
        super.initView()
        val puhui = getTypeFace("fonts/Alibaba_PuHuiTi_Bold.otf")
        flowerRootView.findViewById<TextView>(R.id.flowerBgTv).typeface = puhui
        flowerRootView.findViewById<TextView>(R.id.flowerTv).typeface = puhui
    }

    override fun getLayoutId(): Int {
        return R.layout.view_watermark_flower_text_26
    }
}
