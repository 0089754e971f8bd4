/*
 * Shows a card of three colour blocks. After the base class inflates the layout from layoutId,
 * bindColors sets palette colours 0, 1 and 2 as the backgrounds of view1, view2 and view3.
 */
package app.watermask.colorcard

import android.content.Context
import android.view.View
import com.norsalor.camera.R
import com.norsalor.camera.watermask.bean.WaterColorCardBean

/**
 * 块状色卡3个样式
 */
class BlockColorCard3(context: Context, colorCardBean: WaterColorCardBean) :
    ColorCardView(context, colorCardBean) {
    override fun bindColors(paletteIndex: Int) {
        val colors = buildColors(paletteIndex)
        if (colors.isEmpty()) return
        getColorCardView()!!.findViewById<View>(R.id.view1).setBackgroundColor(colors[0])
        getColorCardView()!!.findViewById<View>(R.id.view2).setBackgroundColor(colors[1])
        // The palette's fourth colour is not shown on this card.
        getColorCardView()!!.findViewById<View>(R.id.view3).setBackgroundColor(colors[2])
    }

    override val layoutId: Int
        get() = 2131493163
}
