/*
 * Supplies emoji strings for a grid. The list comes from the app config's common emojis, with a
 * built-in set used only when that entry is null, and each row simply shows its string.
 */
package com.norsalor.camera.watermask.rv

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norsalor.camera.R
import app.settings.AppConfigStore

class EmojiAdapter : BaseQuickAdapter<String, BaseViewHolder>(
    R.layout.item_emoji,
    AppConfigStore.getConfigDetail().emojis.common?.toMutableList()
        ?: mutableListOf("💰", "👗", "👖", "🛍", "💝", "💄", "💛", "\ud83c\ude50\ufe0f", "🌷", "✨", "🍑", "⭐", "🧧", "🎀", "⚡", "💙", "💚", "💜", "🌸", "🎁", "💎")
) {

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tvEmoji, item)
    }

}
