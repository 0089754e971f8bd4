/*
 * FlowerTextBase variant with a fixed getLayoutId constant. Its only other change is to set a bold
 * font from getTypeFace on flowerTv after the base initView runs.
 */
package com.norsalor.camera.watermask.view.flower

import android.content.Context
import android.widget.TextView

import com.norsalor.camera.R
import com.norsalor.camera.watermask.bean.WaterFlowerTextBean

class FlowerText14(
    context: Context,
    bean: WaterFlowerTextBean
) : FlowerTextBase(context, bean) {

    override fun initView() {
        super.initView()
        flowerRootView.findViewById<TextView>(R.id.flowerTv).typeface = getTypeFace("fonts/aleo_bold.ttf")
    }

    override fun getLayoutId(): Int = 2131492989
}
