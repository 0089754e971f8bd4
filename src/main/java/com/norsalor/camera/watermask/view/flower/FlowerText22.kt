/*
 * FlowerTextBase variant with a fixed getLayoutId constant. After the base initView it sets a
 * medium-weight font from getTypeFace on flowerTv, and the text handling is inherited.
 */
package com.norsalor.camera.watermask.view.flower

import android.content.Context
import android.widget.TextView

import com.norsalor.camera.R
import com.norsalor.camera.watermask.bean.WaterFlowerTextBean

class FlowerText22(
    context: Context,
    bean: WaterFlowerTextBean
) : FlowerTextBase(context, bean) {
    override fun getLayoutId(): Int = 2131492998

    override fun initView() {
        super.initView()
        flowerRootView.findViewById<TextView>(R.id.flowerTv).typeface = getTypeFace("fonts/Alibaba_PuHuiTi_Medium.otf")
    }
}
