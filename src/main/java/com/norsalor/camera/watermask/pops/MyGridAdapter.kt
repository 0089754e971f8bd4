/*
 * A grid adapter over WmPicListDV.IMG_SRC_LIST that gives items found in selectedList a
 * highlighted background. It loads each item's picture by building a drawable name from the item
 * string.
 */
package com.norsalor.camera.watermask.pops

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norsalor.camera.R
import com.norsalor.camera.watermask.view.WmPicListDV
import app.util.CommonUtils

class MyGridAdapter(var selectedList: ArrayList<String>?
) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.wm_pic_list_grid_item, WmPicListDV.IMG_SRC_LIST) {
    override fun convert(holder: BaseViewHolder, item: String) {
        // 根据是否在选中列表中设置不同的背景
        if (selectedList != null) {
            if (selectedList!!.contains(item)) {
                // 选中状态的背景
                holder.setBackgroundResource(R.id.wm_pic_list_item_bg, R.drawable.selected_background)
            } else {
                // 未选中状态的背景
                holder.setBackgroundResource(R.id.wm_pic_list_item_bg, R.drawable.pic_list_bg)
            }
        } else {
            // 默认未选中状态的背景
            holder.setBackgroundResource(R.id.wm_pic_list_item_bg, R.drawable.pic_list_bg)
        }
        holder.setImageResource(com.norsalor.camera.R.id.wm_pic_list_img, CommonUtils.getDrawableResId("water_mark_pic_list_$item"))
    }
    /**
     * Toggles the item string in the list: if present it is removed, if absent it is added, and
     * the list is created on first use. For example, [a] toggled with a gives [], and toggled with
     * b gives [a, b]. Only the list changes; rows show the new background once they are rebound.
     */
    fun toggleSelection(position: String) {
        if (selectedList != null) {
            if (selectedList!!.contains(position)) {
                selectedList!!.remove(position)
                return
            }
        }
        if (selectedList == null) {
            selectedList = ArrayList()
        }
        //把点中的项目加入selectedList
        selectedList!!.add(position)
    }
}
