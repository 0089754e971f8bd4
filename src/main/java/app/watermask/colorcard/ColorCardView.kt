/*
 * Base for the watermark colour cards. inflateView inflates the layout given by layoutId and then
 * calls bindColors with the bean's paletteIndex, so a subclass changes the card by overriding
 * those two. buildColors reads main_colors from AppConfigStore's template settings on every call
 * and returns either no colours or the four colours of one palette. colorCardView is lateinit, so
 * getColorCardView and bindColors need inflateView to have run first.
 */
package app.watermask.colorcard

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import app.settings.AppConfigStore
import com.norsalor.camera.R
import com.norsalor.camera.net.bean.ColorPalettes
import com.norsalor.camera.watermask.bean.WaterColorCardBean

/**
 * 色卡样式
 */
open class ColorCardView {
    private val colorCardBean: WaterColorCardBean
    private lateinit var colorCardView: View
    private val context: Context

    constructor(mContext: Context, colorCardBean: WaterColorCardBean) {
        context = mContext
        this.colorCardBean = colorCardBean
    }

    /**
     * 组织颜色
     */
    open fun bindColors(paletteIndex: Int) {
        val colors = buildColors(paletteIndex)
        // A config without palettes leaves the layout's own colours.
        if (colors.isEmpty()) return
        // The base card tints its three images with colours 0 to 2 and leaves colour 3 unused.
        colorCardView.findViewById<ImageView>(R.id.iv_light)
            .setColorFilter(colors[0])
        colorCardView.findViewById<ImageView>(R.id.iv_main)
            .setColorFilter(colors[1])
        colorCardView.findViewById<ImageView>(R.id.iv_dark)
            .setColorFilter(colors[2])
    }

    protected open val layoutId: Int
        get() = 2131493164

    fun getColorCardView(): View {
        return colorCardView!!
    }

    fun buildColors(paletteIndex: Int): List<Int> {
        val templateSetting = AppConfigStore.getConfigDetail().template_setting
        val main_colors = templateSetting?.main_colors
        var colorList: List<Int> = listOf()
        if (main_colors != null && !main_colors.isEmpty()) {
            //调色板超了则取最后一个
            val color: ColorPalettes
            // An index past the end falls back to the last palette. With three palettes, index 1
            // gives main_colors[1] and index 5 gives main_colors[2]. Color.parseColor throws
            // IllegalArgumentException on an unrecognised colour string.
            if (paletteIndex >= main_colors.size) {
                //得到颜色
                color = main_colors[main_colors.size - 1]
                colorList = listOf(
                    Color.parseColor(color.color1),
                    Color.parseColor(color.color2),
                    Color.parseColor(color.color3),
                    Color.parseColor(color.color4)
                )
            } else {
                val color1 = main_colors[paletteIndex]
                colorList = listOf(
                    Color.parseColor(color1.color1),
                    Color.parseColor(color1.color2),
                    Color.parseColor(color1.color3),
                    Color.parseColor(color1.color4)
                )
            }
        }
        return colorList
    }

    open fun inflateView() {
        colorCardView = LayoutInflater.from(context).inflate(layoutId, null)
        bindColors(colorCardBean.paletteIndex)
    }
}
