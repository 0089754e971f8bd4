/*
 * Flower text style layered from a CustomBgTextView, flowerTvBg, and a plain TextView, flowerTv.
 * initView gives both the same asset typeface and sets the background view's hex color and its
 * MODE_WARP_OVER_R mode. changeContent writes each new string to both views.
 */
package com.norsalor.camera.watermask.view.flower

import android.content.Context
import android.widget.TextView
import com.norsalor.camera.R
import com.norsalor.camera.watermask.bean.WaterFlowerTextBean
import com.norsalor.camera.watermask.view.CustomBgTextView

class FlowerText37(context: Context, bean: WaterFlowerTextBean) : FlowerTextBase(context, bean) {
    /**
     * Both layers must get the same string, or the background and the text would no longer match.
     */
    override fun changeContent(content: String) {
        flowerRootView.findViewById<CustomBgTextView>(R.id.flowerTvBg).text = content
        flowerRootView.findViewById<TextView>(R.id.flowerTv).text = content
    }

    override fun initView() {
        super.initView()
        val puhui = getTypeFace("fonts/Alibaba_PuHuiTi_Heavy.otf")
        flowerRootView.findViewById<TextView>(R.id.flowerTv).typeface = puhui
        flowerRootView.findViewById<CustomBgTextView>(R.id.flowerTvBg).typeface = puhui
        flowerRootView.findViewById<CustomBgTextView>(R.id.flowerTvBg).setColor("#FFFFFF")
        flowerRootView.findViewById<CustomBgTextView>(R.id.flowerTvBg).setMode(CustomBgTextView.MODE_WARP_OVER_R)
    }

    override fun getLayoutId(): Int {
        return R.layout.view_watermark_flower_text_37
    }
}
