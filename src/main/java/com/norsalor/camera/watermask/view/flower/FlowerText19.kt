/*
 * FlowerTextBase variant with a fixed getLayoutId constant. After the base initView it sets a
 * handwriting font on flowerTv, and it keeps the inherited text handling.
 */
package com.norsalor.camera.watermask.view.flower

import android.content.Context
import android.widget.TextView

import com.norsalor.camera.R
import com.norsalor.camera.watermask.bean.WaterFlowerTextBean

class FlowerText19(
    context: Context,
    bean: WaterFlowerTextBean
) : FlowerTextBase(context, bean) {

    override fun initView() {
        super.initView()
        flowerRootView.findViewById<TextView>(R.id.flowerTv).typeface = getTypeFace("fonts/yao_soft_pen_handwriting.ttf")
    }

    override fun getLayoutId(): Int = 2131492994
}
