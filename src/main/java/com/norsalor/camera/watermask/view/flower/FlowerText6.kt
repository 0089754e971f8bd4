/*
 * Supplies only the waterfloer_text6 layout; FlowerTextBase handles inflation, filling in the
 * content and the default font.
 */
package com.norsalor.camera.watermask.view.flower

import android.content.Context
import com.norsalor.camera.R
import com.norsalor.camera.watermask.bean.WaterFlowerTextBean

class FlowerText6(
    context: Context, bean: WaterFlowerTextBean
) : FlowerTextBase(context, bean) {

    override fun getLayoutId(): Int {
        return R.layout.waterfloer_text6
    }
}
