/*
 * Shows the same text twice inside the flower15Tv container. One copy is a CustomBgTextView in
 * underline mode with colour #FFD66A, and the other is a plain TextView. initView gives both views
 * the same bold font and configures the background view. changeContent writes identical text to
 * both so they stay matched.
 */
package com.norsalor.camera.watermask.view.flower

import android.content.Context
import android.view.View
import android.widget.TextView

import com.norsalor.camera.R
import com.norsalor.camera.watermask.bean.WaterFlowerTextBean
import com.norsalor.camera.watermask.view.CustomBgTextView

class FlowerText15(
    context: Context,
    bean: WaterFlowerTextBean
) : FlowerTextBase(context, bean) {

    override fun getLayoutId() = 2131492990

    override fun changeContent(content: String) {
        // tv_bg and tv are searched for under flower15Tv rather than across the whole root, so the
        // container is looked up again on every call.
        flowerRootView.findViewById<View>(R.id.flower15Tv).findViewById<CustomBgTextView>(R.id.tv_bg).text = content
        flowerRootView.findViewById<View>(R.id.flower15Tv).findViewById<TextView>(R.id.tv).text = content
    }

    override fun initView() {
        super.initView()
        val typeFace = getTypeFace("fonts/Alibaba_PuHuiTi_Bold.otf")
        flowerRootView.findViewById<View>(R.id.flower15Tv).findViewById<TextView>(R.id.tv).typeface = typeFace
        flowerRootView.findViewById<View>(R.id.flower15Tv).findViewById<CustomBgTextView>(R.id.tv_bg).typeface = typeFace
        flowerRootView.findViewById<View>(R.id.flower15Tv).findViewById<CustomBgTextView>(R.id.tv_bg).setColor("#FFD66A")
        flowerRootView.findViewById<View>(R.id.flower15Tv).findViewById<CustomBgTextView>(R.id.tv_bg).setMode(CustomBgTextView.MODE_UNDERLINE)
    }
}
