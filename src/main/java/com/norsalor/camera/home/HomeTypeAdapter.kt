/*
 * Binds tag names into a tab list and styles the row at selectedPosition as selected, with white
 * text on tab_item_bg6, while every other row gets grey text on tab_item_bg7.
 */
package com.norsalor.camera.home

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norsalor.camera.R
import com.norsalor.camera.net.bean.HomeTagBean

class HomeTypeAdapter : BaseQuickAdapter<HomeTagBean, BaseViewHolder>(
    R.layout.item_home_type
) {

    private val normalTextColor = Color.parseColor("#666666")

    /**
     * 当前选中 position
     */
    var selectedPosition: Int = 0

    override fun convert(holder: BaseViewHolder, item: HomeTagBean) {
        holder.setText(R.id.tv_title, item.name)

        val isSelected = selectedPosition == holder.layoutPosition

        if (isSelected) {
            // 选中：白色字
            holder.setTextColor(R.id.tv_title, Color.WHITE)
            holder.setBackgroundResource(R.id.tv_title, R.mipmap.tab_item_bg6)
        } else {
            // 未选中：灰字
            holder.setTextColor(R.id.tv_title, normalTextColor)
            holder.setBackgroundResource(R.id.tv_title,R.mipmap.tab_item_bg7)
        }
    }

}
