/*
 * Pairs a CustomBgTextView, flower16Bg, with a TextView, flower16Tv, and the two always show the
 * same text in the same medium-weight font. initView sets the font on both and gives the
 * background view colour #9195D6 and MODE_WARP_TOP. changeContent copies each new string into both
 * views.
 */
package com.norsalor.camera.watermask.view.flower

import android.content.Context
import android.widget.TextView

import com.norsalor.camera.R
import com.norsalor.camera.watermask.bean.WaterFlowerTextBean
import com.norsalor.camera.watermask.view.CustomBgTextView

class FlowerText16(
    context: Context,
    bean: WaterFlowerTextBean
) : FlowerTextBase(context, bean) {

    override fun getLayoutId() = 2131492991

    /**
     * Both views are updated together so that the background view and the text view never show
     * different strings.
     */
    override fun changeContent(content: String) {
        flowerRootView.findViewById<CustomBgTextView>(R.id.flower16Bg).text = content
        flowerRootView.findViewById<TextView>(R.id.flower16Tv).text = content
    }

    override fun initView() {
        super.initView()
        val typeFace = getTypeFace("fonts/Alibaba_PuHuiTi_Medium.otf")
        flowerRootView.findViewById<CustomBgTextView>(R.id.flower16Bg).typeface = typeFace
        flowerRootView.findViewById<TextView>(R.id.flower16Tv).typeface = typeFace
        flowerRootView.findViewById<CustomBgTextView>(R.id.flower16Bg).setColor("#9195D6")
        flowerRootView.findViewById<CustomBgTextView>(R.id.flower16Bg).setMode(CustomBgTextView.MODE_WARP_TOP)
    }

}
