/*
 * Lists the main colors from the app's template settings as circles filled with each entry's
 * color3. The cell at selectedIndex gets a warm highlight ring and the rest get a white ring.
 */
package com.norsalor.camera.watermask.color

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import app.settings.AppConfigStore
import app.util.DisplayUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norsalor.camera.R
import com.norsalor.camera.net.bean.ColorPalettes
import com.norsalor.camera.view.CircleImageView

class ColorPaletteAdapter :
    BaseQuickAdapter<ColorPalettes, BaseViewHolder>(R.layout.pop_edit_color_palette_layout_item) {
    init {
        setList(AppConfigStore.getConfigDetail().template_setting?.main_colors)
    }

    var selectedIndex = 0


    override fun convert(holder: BaseViewHolder, item: ColorPalettes) {
        val view = holder.getView<CircleImageView>(R.id.cvIcon)
        // color3 must be a string that Color.parseColor accepts, such as #RRGGBB; otherwise it
        // throws IllegalArgumentException during binding.
        view.setImageDrawable(ColorDrawable(Color.parseColor(item.color3)))
        view.borderWidth = DisplayUtils.scaleByDensity(2)
        if (holder.layoutPosition == selectedIndex) {
            view.borderColor = Color.parseColor("#FFCD88")
        } else {
            view.borderColor = Color.WHITE
        }
    }
}
