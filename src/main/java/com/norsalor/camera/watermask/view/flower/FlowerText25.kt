/*
 * Pairs two TextViews, flowerBgTv and flowerTv, and they always carry the same text in the same
 * medium-weight font. initView sets the font on both after the base setup, and changeContent
 * copies each new string into both views so they never differ.
 */
package com.norsalor.camera.watermask.view.flower

import android.content.Context
import android.widget.TextView

import com.norsalor.camera.R
import com.norsalor.camera.watermask.bean.WaterFlowerTextBean

class FlowerText25(
    context: Context,
    bean: WaterFlowerTextBean
) : FlowerTextBase(context, bean) {

    override fun getLayoutId(): Int = 2131493001

    override fun initView() {
        super.initView()
        val typeFace = getTypeFace("fonts/Alibaba_PuHuiTi_Medium.otf")
        flowerRootView.findViewById<TextView>(R.id.flowerBgTv).typeface = typeFace
        flowerRootView.findViewById<TextView>(R.id.flowerTv).typeface = typeFace
    }

    override fun changeContent(content: String) {
        flowerRootView.findViewById<TextView>(R.id.flowerBgTv).text = content
        flowerRootView.findViewById<TextView>(R.id.flowerTv).text = content
    }
}
