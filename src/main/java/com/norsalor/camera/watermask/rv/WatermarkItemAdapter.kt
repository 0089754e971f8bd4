/*
 * Binds each watermark group to a tile with its name, a thumbnail, a VIP tag, and either a
 * highlighted or a plain style. The thumbnail comes from the network when it is an http address;
 * otherwise WatermarkRegistry supplies a resource id. A shared grey placeholder shows while either
 * loads. The highlight depends on the group's own isSelected flag and on the dialog's current tag
 * compared with selectedTab.
 */
package com.norsalor.camera.watermask.rv

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norsalor.camera.App
import com.norsalor.camera.R
import com.norsalor.camera.database.WaterGroup
import com.norsalor.camera.watermask.WatermarkDialog

import app.asset.WatermarkRegistry

/**
 * 单个水印选项
 *
 */
class WatermarkItemAdapter(list: MutableList<WaterGroup>?) : BaseQuickAdapter<WaterGroup, BaseViewHolder>(
    R.layout.item_water_mask, list
) {

    /**
     * A single drawable instance serves as the placeholder for every row.
     */
    private val placeholder = ColorDrawable(Color.parseColor("#f5f5f5"))

    var selectedTab = -1

    /**
     * Position of the first group marked isSelected, 0 when none is.
     */
    fun getSelectedIndex(): Int {
        return data.indexOfFirst { it.isSelected }.coerceAtLeast(0)
    }

    override fun convert(helper: BaseViewHolder, item: WaterGroup) {

        helper.setText(R.id.tvWatermaskGroup, item.waterGroupName)

        // 网络缩略图/本地缩略图
        val thumbUrl = item.thumbImg
        // Any value starting with http, including https, is loaded as a URL. Null, empty or other
        // values fall back to the registry's resource.
        if (!thumbUrl.isNullOrEmpty() && thumbUrl.startsWith("http")) {
            Glide.with(context)
                .load(thumbUrl)
                .placeholder(placeholder)
                .into(helper.getView<ImageView>(R.id.ivWatermask))
        } else {
            Glide.with(context)
                .load(WatermarkRegistry.getGroupThumbResId(item))
                .placeholder(placeholder)
                .into(helper.getView<ImageView>(R.id.ivWatermask))
        }

        helper.setVisible(R.id.viewVipTag, item.isVip)

        val tvWatermakGroup = helper.getView<TextView>(R.id.tvWatermaskGroup)
        // The dialog's tag is read afresh on every bind, so rows reflect its state at the moment
        // they are bound.
        val status = WatermarkDialog.selection.getCurrentTag()
        // A row is highlighted when its group is marked isSelected (WaterMarkAdapter's lists), or
        // when the dialog's stored tab equals selectedTab and its stored position equals this row's
        // (WatermarkDialog, which sets selectedTab but not isSelected).
        if (item.isSelected || status.tabPos == selectedTab && status.pos == getItemPosition(item)) {
            // 选中之前的水印
            helper.setBackgroundResource(R.id.contentLayout, R.drawable.shader_conner_12_watermark_stroke)

            // Colours come from the application context, not the adapter's context.
            tvWatermakGroup.setTextColor(App.appContext.resources.getColor(R.color.theme_color))
            tvWatermakGroup.typeface = Typeface.DEFAULT_BOLD
        } else {
            // 未选中之前
            helper.setBackgroundResource(R.id.contentLayout, R.color.translucent)

            // Both branches set background, colour and typeface because holders are recycled.
            // Without these resets, a reused holder would keep the previous row's highlight.
            tvWatermakGroup.setTextColor(App.appContext.resources.getColor(R.color.text_color_black))
            tvWatermakGroup.typeface = Typeface.DEFAULT
        }

    }
}
