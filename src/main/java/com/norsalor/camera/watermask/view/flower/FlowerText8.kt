/*
 * Shows the content in the VerticalTextView flower8Tv. It overrides changeContent so that the base
 * class's flowerTv lookup is not used, and gives the view an asset font after inflation.
 */
package com.norsalor.camera.watermask.view.flower

import android.content.Context
import com.norsalor.camera.R
import com.norsalor.camera.watermask.bean.WaterFlowerTextBean
import com.norsalor.camera.watermask.view.VerticalTextView

class FlowerText8(
    context: Context, bean: WaterFlowerTextBean
) : FlowerTextBase(context, bean) {

    override fun getLayoutId(): Int {
        return R.layout.waterfloer_text8
    }

    override fun initView() {
        super.initView()
        val ty = getTypeFace("fonts/jiangxi_zhuokai.ttf");
        flowerRootView.findViewById<VerticalTextView>(R.id.flower8Tv).setTypeface(ty)
    }

    override fun changeContent(content: String) {
        flowerRootView.findViewById<VerticalTextView>(R.id.flower8Tv).text = content
    }
}
