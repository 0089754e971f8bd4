/*
 * Supplies the seven fixed color card drawables to a list and loads each one into its cell's image
 * with Glide. The cell at selectedIndex gets the selected background and every other cell gets the
 * normal one.
 */
package com.norsalor.camera.watermask.color

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norsalor.camera.R
import com.bumptech.glide.Glide

class ColorCardAdapter :
    BaseQuickAdapter<Int, BaseViewHolder>(R.layout.pop_edit_color_card_layout_item) {

    init {
        val list = ArrayList<Int>()
        list.add(R.drawable.color_card1)
        list.add(R.drawable.color_card2)
        list.add(R.drawable.color_card3)
        list.add(R.drawable.color_card4)
        list.add(R.drawable.color_card5)
        list.add(R.drawable.color_card6)
        list.add(R.drawable.color_card7)
        setList(list)
    }

    /**
     * Position of the highlighted card. The owner changes it and then calls notifyDataSetChanged
     * so every cell is rebound.
     */
    var selectedIndex = 0

    override fun convert(holder: BaseViewHolder, item: Int) {
        Glide.with(context).load(item).into(holder.getView<ImageView>(R.id.ivPreview))
        if (holder.layoutPosition == selectedIndex) {
            holder.setBackgroundResource(R.id.flStateLayer, R.drawable.shape_color_select_state)
        } else {
            holder.setBackgroundResource(R.id.flStateLayer, R.drawable.shape_color_normal_state)
        }
    }

}
