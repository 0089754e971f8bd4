/*
 * Inflates the waterfloer_text40 layout through the base class, then replaces the text view's
 * default font with a bundled asset font.
 */
package com.norsalor.camera.watermask.view.flower

import android.content.Context
import android.widget.TextView
import com.norsalor.camera.R
import com.norsalor.camera.watermask.bean.WaterFlowerTextBean

class FlowerText40(
    context: Context, bean: WaterFlowerTextBean
) : FlowerTextBase(context, bean) {

    override fun initView() {
        // This must run before the lookup below, because it assigns the lateinit flowerRootView.
        super.initView()
        val typeFace =  getTypeFace("fonts/Alibaba_PuHuiTi_Medium.otf")
        flowerRootView.findViewById<TextView>(R.id.flowerTv).apply {
            setTypeface(typeFace)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.waterfloer_text40
    }
}
