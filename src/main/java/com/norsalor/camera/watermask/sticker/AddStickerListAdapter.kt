/*
 * Binds sticker cells (cover image, VIP badge and selected background) and remembers one selection
 * across type switches. The selection is kept as a type index plus a sticker index. A cell is
 * highlighted only when currentTypePosition, the type whose list is loaded, equals the selected
 * type. selectSticker redraws only the newly selected cell and the previously selected one.
 */
package com.norsalor.camera.watermask.sticker

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norsalor.camera.R
import com.norsalor.camera.net.bean.StickerBean

class AddStickerListAdapter : BaseQuickAdapter<StickerBean, BaseViewHolder>(R.layout.item_add_sticker_list) {

    var currentTypePosition = 0
    /**
     * -1 means no sticker has been selected yet.
     */
    var selectedTypePosition = -1
    var selectedStickerPosition = -1

    override fun convert(holder: BaseViewHolder, item: StickerBean) {
        Glide.with(context).load(item.path).into(holder.getView<ImageView>(R.id.ivCover))
        // Compares with the row's current position, so a cell's highlight depends on where it sits
        // in the list and not on which bean it shows.
        if (selectedTypePosition == currentTypePosition
            && selectedStickerPosition == holder.layoutPosition
        ) {
            holder.setBackgroundResource(R.id.flCover, R.drawable.bg_add_sticker_selected)
        } else {
            holder.setBackgroundResource(R.id.flCover, R.drawable.bg_add_sticker_unselected)
        }
        holder.setVisible(R.id.ivVip, item.is_vip)
    }

    fun selectSticker(typePosition: Int, stickerPosition: Int) {
        // A previous highlight from another type is not on screen, so it needs no redraw. For
        // example, moving from (0,3) to (0,5) redraws 5 and 3, while moving from (0,3) to (1,2)
        // redraws only 2.
        var preStickerPosition = if (selectedTypePosition == typePosition) {
            selectedStickerPosition
        } else {
            -1
        }
        selectedTypePosition = typePosition
        selectedStickerPosition = stickerPosition
        notifyItemChanged(stickerPosition)
        // Guards against an index past the end of the current list.
        if (preStickerPosition >= 0 && preStickerPosition < data.size) {
            notifyItemChanged(preStickerPosition)
        }
    }

    fun isSelected(stickerPosition: Int): Boolean {
        return currentTypePosition == selectedTypePosition
                && stickerPosition == selectedStickerPosition
    }
}
