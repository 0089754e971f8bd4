/*
 * Shows the sticker type titles and colors the one at selectedPosition with the highlight color.
 * The dialog changes selectedPosition and redraws every row itself.
 */
package com.norsalor.camera.watermask.sticker

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norsalor.camera.R
import com.norsalor.camera.net.bean.HomeTagBean

class AddStickerTypeAdapter : BaseQuickAdapter<HomeTagBean, BaseViewHolder>(R.layout.item_add_sticker_type) {

    /**
     * Starts at 0, so the first type is highlighted when the list arrives, matching the first
     * sticker load.
     */
    var selectedPosition = 0

    private val normalColor = Color.parseColor("#333333")

    private val selectedColor = Color.parseColor("#FF9D4D")

    override fun convert(holder: BaseViewHolder, item: HomeTagBean) {
        holder.setText(R.id.tvTitle, item.name)
        if (selectedPosition == holder.layoutPosition) {
            holder.setTextColor(R.id.tvTitle, selectedColor)
        } else {
            holder.setTextColor(R.id.tvTitle, normalColor)
        }
    }
}
