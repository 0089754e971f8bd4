package com.norsalor.camera.adapters

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norsalor.camera.R
import com.norsalor.camera.net.bean.AlbumBean
import com.bumptech.glide.Glide
import app.util.DisplayUtils

/**
 * Binds album entries to image cells. Each cell shows a thumbnail loaded from the item URL with a
 * fixed resize query appended, a play badge for items that are not pictures, a lock badge for
 * private items and an optional check mark. showChecks shows or hides the check mark on every row
 * at once.
 */
class NineImageAdapter(val columnCount: Int = 0) : BaseQuickAdapter<AlbumBean, BaseViewHolder>(R.layout.item_album) {

    var showChecks: Boolean = false

    /**
     * Computed once per adapter. For example, if scaleByDensity(94) returned 282, the suffix would
     * be ?imageMogr2/thumbnail/282x.
     */
    private val thumbSuffix = "?imageMogr2/thumbnail/${DisplayUtils.scaleByDensity(94)}x"
    private val placeholderDrawable: ColorDrawable = ColorDrawable(Color.parseColor("#E7E7E7"))

    override fun convert(holder: BaseViewHolder, item: AlbumBean) {
        Glide.with(context).load(item.imgUrl + thumbSuffix).placeholder(placeholderDrawable).into(holder.getView(R.id.iv_image))
        holder.setVisible(R.id.iv_play, !item.isPic)
        holder.setVisible(R.id.iv_check, showChecks)
        // The check image is set even while it is hidden, so it already shows the right isChosen
        // state when showChecks turns on.
        if (item.isChosen) {
            holder.setImageResource(R.id.iv_check, R.drawable.icon_yes_selected)
        } else {
            holder.setImageResource(R.id.iv_check, R.drawable.icon_yes_unselected)
        }
        holder.setVisible(R.id.iv_lock, item.private)
    }
}
