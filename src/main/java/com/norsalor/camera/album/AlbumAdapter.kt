/*
 * Binds each AlbumBean to an item_album card: the card is sized from the item's dimensions, then
 * Glide loads a thumbnail from the item's path or first frame with a shared suffix appended.
 */
package com.norsalor.camera.album

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norsalor.camera.App
import com.norsalor.camera.R
import com.norsalor.camera.album.bean.AlbumBean
import com.norsalor.camera.view.ScaleCardView

/**
 * description: the adapter for the album
 **/
class AlbumAdapter(private val mContext: Context) :
    BaseQuickAdapter<AlbumBean, BaseViewHolder>(R.layout.item_album) {

    /**
     * Thumbnails span half of App.getScreenWidth(); this one width sizes both the card and the requested
     * image.
     */
    private val thumbWidth = App.getScreenWidth() / 2
    /**
     * Built once from thumbWidth and appended unchanged to every image URL this adapter loads.
     */
    private val thumbSuffix = "?imageMogr2/thumbnail/${thumbWidth}x"
    override fun convert(holder: BaseViewHolder, item: AlbumBean) {
        // Both sides must be positive so the integer division below never divides by zero; a
        // 1080x1920 item with thumbWidth 540 gets 540 by 960.
        if (item.width > 0 && item.height > 0) {
            holder.getView<ScaleCardView>(R.id.base_card).a(thumbWidth, item.height * thumbWidth / item.width)
        }
        // Any ftype other than image takes the video branch, showing the player icon over the
        // first frame.
        if (item.isPic()) {
            Glide.with(mContext).load(item.path + thumbSuffix).into(holder.getView<ImageView>(R.id.iv_base))
            holder.setVisible(R.id.group_new, item.`private`)
            holder.setVisible(R.id.player_icon, false)
        } else {
            holder.setVisible(R.id.group_new, item.`private`)
            holder.setVisible(R.id.player_icon, true)
            Glide.with(mContext).load(item.first_frame + thumbSuffix).into(holder.getView<ImageView>(R.id.iv_base))
        }
    }

}
