/*
 * Binds home-feed items in a two-column grid. Each image is sized from the item's width and height
 * to fit its column, loaded by Glide over a grey placeholder, and shown with VIP text and an icon.
 * Category 3 items also get a text line and a tag icon. pageNum, pageSize, lastId and hasMore are
 * mutable fields that the adapter itself never reads.
 */
package com.norsalor.camera.home

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norsalor.camera.App
import com.norsalor.camera.R
import com.norsalor.camera.net.bean.HomeListBean
import com.norsalor.camera.view.ScaleImageView

import app.util.DisplayUtils

import com.bumptech.glide.Glide

class HomeListAdapter : BaseMultiItemQuickAdapter<HomeListBean, BaseViewHolder>(null) {


    var pageNum = 1
    var pageSize = 1
    var lastId = "0"
    var hasMore = false

    init {
        addChildClickViewIds(2131296479, R.id.tv_vip_text, 2131296742, R.id.iv_image_tag)
    }

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // viewType comes from each item's itemType in BaseMultiItemQuickAdapter; 3 selects one
        // layout and every other value selects the other.
        val view = if (viewType == 3) 2131493040 else 2131493041
        return createBaseViewHolder(parent, view)
    }

    /**
     * Half the screen width less scaleByDensity(18). Category 3 images take a further
     * scaleByDensity(12) off this width.
     */
    private val itemWidth = (App.getScreenWidth() / 2 - DisplayUtils.scaleByDensity(18))

    private val placeholder = ColorDrawable(Color.parseColor("#E7E7E7"))

    override fun convert(holder: BaseViewHolder, item: HomeListBean) {
        if (item.hasSize()) {
            if (item.category == 3) {
                val imageWidth = itemWidth - DisplayUtils.scaleByDensity(12)
                // Height follows the item's aspect ratio: a 600×800 item shown at width 450 gets
                // 800 * 450 / 600 = 600.
                val imageHeight = (item.height * imageWidth / item.width)
                holder.getView<ScaleImageView>(R.id.iv_image).setSize(imageWidth, imageHeight)
            } else {
                holder.getView<ScaleImageView>(R.id.iv_image).setSize(itemWidth, item.height * itemWidth / item.width)
            }
        }
        try {
            Glide.with(context)
                .load(item.imgUrl)
                .placeholder(placeholder)
                .into(holder.getView(R.id.iv_image))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        holder.setText(R.id.tv_vip_text, item.show_text)
        // setGone hides the label when is_vip_resource is true and removes its space, while
        // setVisible below keeps the space when hiding.
        holder.setGone(R.id.tv_vip_text, item.is_vip_resource)
        holder.setVisible(R.id.iv_vip_icon, item.is_vip)
        val isPyq = item.category == 3
        if (isPyq) {
            holder.setText(R.id.tv_text, item.getPYQExtBean().text)
            holder.setVisible(
                R.id.iv_image_tag, (item.getPYQExtBean().poster_template_id != null && item.getPYQExtBean().poster_template_id!!.isNotEmpty())
            )
        }
    }
}
