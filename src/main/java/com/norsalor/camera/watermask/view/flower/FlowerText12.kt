/*
 * Shows content in flowerTv using a bold font from getTypeFace and always puts a yen sign in front
 * of it.
 */
package com.norsalor.camera.watermask.view.flower

import android.content.Context
import android.widget.TextView

import com.norsalor.camera.R
import com.norsalor.camera.watermask.bean.WaterFlowerTextBean

class FlowerText12(
    context: Context,
    bean: WaterFlowerTextBean
) : FlowerTextBase(context, bean) {

    override fun getLayoutId() = 2131492987

    override fun initView() {
        super.initView()
        flowerRootView.findViewById<TextView>(R.id.flowerTv).typeface = getTypeFace("fonts/Alibaba_PuHuiTi_Bold.otf")
    }

    override fun changeContent(content: String) {
        // The sign goes before the raw content unchanged, so an empty string shows just "¥".
        flowerRootView.findViewById<TextView>(R.id.flowerTv).text = "¥$content"
    }
}
