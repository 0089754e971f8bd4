/*
 * Binds tag names into a tab list where the row at selectedPosition gets orange text on
 * tab_item_bg2 and every other row grey text on a transparent background. clearSelection resets
 * both the selection and the data together.
 */
package com.norsalor.camera.home

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norsalor.camera.R
import com.norsalor.camera.net.bean.HomeTagBean

class HomeTypeAdapter2 : BaseQuickAdapter<HomeTagBean, BaseViewHolder>(R.layout.item_home_type2) {
    /**
     * Matched against holder.layoutPosition in convert; defaults to 0, so the first row starts
     * selected.
     */
    var selectedPosition = 0
    @JvmField
    val normalTextColor = Color.parseColor("#666666")
    @JvmField
    val selectedTextColor = Color.parseColor("#FF8000")

    /**
     * Empties the list and resets the selection to 0, then redraws everything, so the next data
     * set starts with its first row selected.
     */
    fun clearSelection() {
        selectedPosition = 0
        data.clear()
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, item: HomeTagBean) {
        holder.setText(R.id.tv_title, item.name)
        val isSelected = selectedPosition == holder.layoutPosition
        if (isSelected) {
            // 选中：橘色字
            holder.setTextColor(R.id.tv_title, selectedTextColor)
            holder.setBackgroundResource(R.id.tv_title, R.mipmap.tab_item_bg2)
        } else {
            // 未选中：灰字，透明背景
            holder.setTextColor(R.id.tv_title, normalTextColor)
            holder.setBackgroundColor(R.id.tv_title, Color.TRANSPARENT)
        }
    }
}
