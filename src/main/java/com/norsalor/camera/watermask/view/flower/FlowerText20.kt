/*
 * FlowerTextBase variant with a fixed getLayoutId constant. After the base initView it applies one
 * font from getTypeFace to flowerTv, and it leaves content handling to the base class.
 */
package com.norsalor.camera.watermask.view.flower

import android.content.Context
import android.widget.TextView

import com.norsalor.camera.R
import com.norsalor.camera.watermask.bean.WaterFlowerTextBean

class FlowerText20(
    context: Context,
    bean: WaterFlowerTextBean
) : FlowerTextBase(context, bean) {

    override fun getLayoutId() = 2131492996

    override fun initView() {
        super.initView()
        val typeFace = getTypeFace("fonts/ZhanKuKuaiLeTi2016XiuDingBan-1.ttf")
        flowerRootView.findViewById<TextView>(R.id.flowerTv).typeface = typeFace
    }
}
