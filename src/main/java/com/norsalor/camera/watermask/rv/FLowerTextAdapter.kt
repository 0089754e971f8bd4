/*
 * Shows the configured flower-text icons, loading each one with Glide. The entry whose list index
 * equals selectedPosition gets a distinct background.
 */
package com.norsalor.camera.watermask.rv

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norsalor.camera.R

import app.settings.AppConfigStore

class FLowerTextAdapter :
    BaseQuickAdapter<FlowerTextItem, BaseViewHolder>(
        R.layout.item_water_flower_text,
        AppConfigStore.getConfigDetail().flower_text.toMutableList()
    ) {

    /**
     * -1 means nothing is selected. Changing it does not rebind rows, so the caller has to notify
     * the adapter before the new background appears.
     */
    var selectedPosition = -1

    override fun convert(holder: BaseViewHolder, item: FlowerTextItem) {
        Glide.with(context).load(item.icon).into(holder.getView<ImageView>(R.id.ivFlowerText))
        //选中的话改变背景图
        if (selectedPosition == getItemPosition(item)) {
            holder.setBackgroundResource(R.id.ivFlowerText, R.drawable.shader_conner_12_white_1)
        } else {
            holder.setBackgroundResource(R.id.ivFlowerText, R.drawable.shader_conner_12_translucent)
        }

    }

}
