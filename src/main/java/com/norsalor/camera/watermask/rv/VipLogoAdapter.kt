/*
 * Shows VIP logo thumbnails, read once from VipLogoConfig at construction. The row at
 * selectedPosition gets the theme background and every other row gets the translucent one.
 */
package com.norsalor.camera.watermask.rv

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norsalor.camera.R
import com.norsalor.camera.watermask.bean.WaterVipLogoBean

import app.settings.VipLogoConfig

class VipLogoAdapter : BaseQuickAdapter<WaterVipLogoBean, BaseViewHolder>(R.layout.item_water_vip_logo) {

    init {
        setList(VipLogoConfig.getVipLogos())
    }

    /**
     * -1 leaves every row unhighlighted. Rows only redraw after the caller notifies the adapter of
     * a change.
     */
    var selectedPosition = -1

    override fun convert(holder: BaseViewHolder, item: WaterVipLogoBean) {
        Glide.with(context).load(item.thumb).override(Int.MIN_VALUE)
            .into(holder.getView<ImageView>(R.id.ivIcon))
        // Compared with the holder's layout position rather than a data lookup, so the highlight
        // follows the row's current place in the list.
        if (selectedPosition == holder.layoutPosition) {
            holder.setBackgroundResource(R.id.content, R.drawable.shader_conne_12_theme_uniform)
        } else {
            holder.setBackgroundResource(R.id.content, R.drawable.shader_conne_12_translucent)
        }
    }

}
