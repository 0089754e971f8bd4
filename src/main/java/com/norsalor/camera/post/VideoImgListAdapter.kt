/*
 * Lists selected image strings as thumbnails. Each item is labelled with its 1-based position and
 * loaded into iv through Glide.
 */
package com.norsalor.camera.post

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norsalor.camera.R
import com.bumptech.glide.Glide

/**
 * 视频发布img列表
 */
class VideoImgListAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_video_img_layout) {
    override fun convert(holder: BaseViewHolder, item: String) {
        // Turns the zero-based position looked up for the item into a label starting at 1. For
        // example, the third item shows 3.
        holder.setText(R.id.tv_num, "${getItemPosition(item) + 1}")
        val localFile = item
        Glide.with(this@VideoImgListAdapter.context)
            .load(localFile)
            .into(holder.getView<ImageView>(R.id.iv))
    }
}
