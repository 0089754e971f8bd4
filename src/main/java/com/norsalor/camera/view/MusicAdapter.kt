/*
 * Renders background music tracks in a list and marks the row at selectedPosition. MusicDialog
 * sets selectedPosition and playing, then calls notifyDataSetChanged so that convert redraws every
 * row with the new state.
 */
package com.norsalor.camera.view

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norsalor.camera.R
import com.norsalor.camera.net.bean.BgMusicBean

class MusicAdapter :
    BaseQuickAdapter<BgMusicBean, BaseViewHolder>(R.layout.item_rv_music) {

    /**
     * Row index of the chosen track, or -1 when no track is chosen.
     */
    var selectedPosition: Int = -1

    // true while the selected track is still being prepared
    var playing = false

    override fun convert(holder: BaseViewHolder, item: BgMusicBean) {
        if (selectedPosition == holder.layoutPosition) {
            holder.setBackgroundResource(R.id.tv_play, R.drawable.bg_music_selected)
            holder.setVisible(R.id.iv_pause, !playing)

            holder.setVisible(R.id.iv_play, playing)
            holder.setVisible(R.id.loading, playing)
        } else {
            holder.setBackgroundResource(R.id.tv_play, R.drawable.bg_music)
            holder.setVisible(R.id.iv_pause, false)
            holder.setVisible(R.id.loading, false)
            holder.setVisible(R.id.iv_play, true)
        }
        holder.setText(R.id.tv_music_title, item.name)
        holder.setText(R.id.tv_singer, item.tag)
        holder.setText(R.id.tv_seconds, formatDuration(item.seconds))
    }

    /**
     * Splits whole seconds into minutes and a two-digit seconds part, so 125 gives 2 and 5,
     * printed as "2:05".
     */
    fun formatDuration(seconds: Int): String {
        val min = seconds / 60
        val s = seconds % 60
        return if (s < 10) {
            "$min:0$s"
        } else {
            "$min:$s"
        }
    }
}
