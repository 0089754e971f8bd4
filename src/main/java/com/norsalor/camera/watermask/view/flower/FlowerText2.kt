/*
 * FlowerTextBase variant that overrides only getLayoutId with a fixed constant and inherits
 * everything else unchanged.
 */
package com.norsalor.camera.watermask.view.flower

import android.content.Context

import com.norsalor.camera.watermask.bean.WaterFlowerTextBean

class FlowerText2(
    context: Context,
    bean: WaterFlowerTextBean
) : FlowerTextBase(context, bean) {

    override fun getLayoutId() = 2131492995
}
