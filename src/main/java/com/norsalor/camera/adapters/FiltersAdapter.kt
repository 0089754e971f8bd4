package com.norsalor.camera.adapters

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norsalor.camera.R
import com.norsalor.camera.sp.FilterBean
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

/**
 * Binds filter entries to cells, each showing a highlight background, an icon loaded through Glide
 * and a name. The list passed to the constructor becomes the adapter's data. The highlight follows
 * only each item's isSelect flag, so it changes only when that flag changes and the row is bound
 * again.
 */
class FiltersAdapter(list: MutableList<FilterBean>) :
    BaseQuickAdapter<FilterBean, BaseViewHolder>(R.layout.item_filters_layout, list) {
    override fun convert(holder: BaseViewHolder, item: FilterBean) {
        if (item.isSelect) {
            holder.setBackgroundResource(R.id.layout_icon, R.drawable.shape_filter_bg_select)
        } else {
            holder.setBackgroundResource(R.id.layout_icon, R.color.dmc_transparent)
        }
        val imageView = holder.getView<ImageView>(R.id.iv_icon)
        Glide.with(context).load(item.icon).diskCacheStrategy(
            DiskCacheStrategy.AUTOMATIC
        ).into(imageView)
        holder.setText(R.id.tv_name, item.name)
    }
}
