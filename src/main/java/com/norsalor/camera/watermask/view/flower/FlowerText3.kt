/*
 * Simplest flower text style: it only supplies its layout resource and leaves content and typeface
 * handling to the base class.
 */
package com.norsalor.camera.watermask.view.flower

import android.content.Context
import com.norsalor.camera.R
import com.norsalor.camera.watermask.bean.WaterFlowerTextBean

class FlowerText3(context: Context, bean: WaterFlowerTextBean) : FlowerTextBase(context, bean) {

    override fun getLayoutId(): Int {
        return R.layout.view_watermark_flower_text_3
    }

}
