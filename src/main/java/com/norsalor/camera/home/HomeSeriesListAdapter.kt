/*
 * Binds each cover in a list cell: VIP badge visibility, a Glide-loaded image with a light grey
 * placeholder, and a background marking the selected cell. The activity changes the selection and
 * calls notifyItemChanged so convert runs again for the old and new cells.
 */
package com.norsalor.camera.home

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norsalor.camera.R
import com.norsalor.camera.net.bean.HomeListBean

import com.bumptech.glide.Glide

class HomeSeriesListAdapter: BaseQuickAdapter<HomeListBean, BaseViewHolder>(R.layout.list_cover){

    var selectedPosition = 0

    val placeholderDrawable = ColorDrawable(Color.parseColor("#f5f5f5"))

    override fun convert(
        holder: BaseViewHolder,
        item: HomeListBean
    ) {
        holder.setVisible(R.id.iv_vip, item.is_vip)
        Glide
            .with(context)
            .load(item.imgUrl)
            .placeholder(placeholderDrawable)
            .into(
                holder.getView<View>(R.id.iv_tab_img) as ImageView
            )
        // Compares selectedPosition with the item's index in data to choose the highlighted or
        // plain background.
        if (selectedPosition == getItemPosition(item)) {
            holder.setBackgroundResource(R.id.cl_item, R.drawable.list_item_c)
        }else {
            holder.setBackgroundResource(R.id.cl_item, R.color.list_item_nc)
        }
    }
}
