/*
 * Shows a card of three circles. After the base class inflates the layout from layoutId,
 * bindColors fills civ1 to civ3 with the first three palette colours as ColorDrawable images, not
 * as backgrounds.
 */
package app.watermask.colorcard

import android.content.Context
import android.graphics.drawable.ColorDrawable
import com.norsalor.camera.R
import com.norsalor.camera.view.CircleImageView
import com.norsalor.camera.watermask.bean.WaterColorCardBean

/**
 * 圆形3个色卡
 */
class CircleColorCard3(context: Context, colorCardBean: WaterColorCardBean) :
    ColorCardView(context, colorCardBean) {
    override fun bindColors(paletteIndex: Int) {
        val colors = buildColors(paletteIndex)
        if (colors.isEmpty()) return
        // Colours 0 to 2 exist whenever the list is non-empty, because buildColors returns four.
        getColorCardView().findViewById<CircleImageView>(R.id.civ1)
            .setImageDrawable(ColorDrawable(colors[0]))
        getColorCardView().findViewById<CircleImageView>(R.id.civ2)
            .setImageDrawable(ColorDrawable(colors[1]))
        getColorCardView().findViewById<CircleImageView>(R.id.civ3)
            .setImageDrawable(ColorDrawable(colors[2]))
    }

    override val layoutId: Int
        get() = 2131493166
}
