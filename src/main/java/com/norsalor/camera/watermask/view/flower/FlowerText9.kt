/*
 * Inflates the waterfloer_text9 layout through the base class, then replaces the text view's
 * default font with a bundled asset font.
 */
package com.norsalor.camera.watermask.view.flower

import android.content.Context
import android.widget.TextView
import com.norsalor.camera.R
import com.norsalor.camera.watermask.bean.WaterFlowerTextBean

class FlowerText9(
    context: Context, bean: WaterFlowerTextBean
) : FlowerTextBase(context, bean) {

    override fun initView() {
        // This must run first, because it assigns the lateinit flowerRootView that the lookup
        // below reads.
        super.initView()
        val ty = getTypeFace("fonts/better_body.ttf");
        flowerRootView.findViewById<TextView>(R.id.flowerTv).setTypeface(ty)
    }

    override fun getLayoutId(): Int {
        return R.layout.waterfloer_text9
    }
}
