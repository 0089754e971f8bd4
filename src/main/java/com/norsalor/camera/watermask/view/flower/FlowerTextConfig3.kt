/*
 * Puts the same text into two views: flowerTv and flowerTvBg, a CustomBgTextView tinted with
 * strokeColor in a custom right-overhang mode. Both views get the same font, size, line spacing
 * and letter spacing from the bean. changeContent writes the content to both views.
 */
package com.norsalor.camera.watermask.view.flower

import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import android.widget.TextView
import com.norsalor.camera.R
import com.norsalor.camera.watermask.bean.WaterFlowerTextBean
import com.norsalor.camera.watermask.view.CustomBgTextView
import app.util.DisplayUtils

class FlowerTextConfig3(
    context: Context, val bean: WaterFlowerTextBean
) : FlowerTextBase(context, bean) {

    override fun initView() {
        super.initView()
        val fontFace = getTypeFace(bean.font);
        flowerRootView.findViewById<TextView>(R.id.flowerTv).apply {
            setTypeface(fontFace, bean.textStyle)
            // This textSize setter uses sp units, whereas the other config variants set the size
            // in dp.
            textSize = bean.textSize
            setTextColor(Color.parseColor(bean.textColor))
            setLineSpacing(DisplayUtils.scaleByDensity(bean.lineSpan).toFloat(),1.0f)
            letterSpacing = bean.letterSpacing
            (this.layoutParams as ViewGroup.MarginLayoutParams).setMargins(DisplayUtils.scaleByDensity(bean.leftPadding), 0,DisplayUtils.scaleByDensity(bean.rightPadding),0)
        }

        flowerRootView.findViewById<CustomBgTextView>(R.id.flowerTvBg).apply {
            setTypeface(fontFace, bean.textStyle)
            setColor(bean.strokeColor)
            textSize = bean.textSize
            setMode(CustomBgTextView.MODE_WARP_OVER_R_CUSTOM)
            // rightOver is the density-scaled sum of the left and right margins given to flowerTv.
            // It also becomes this view's right padding on the next line.
            rightOver = DisplayUtils.scaleByDensity(bean.rightPadding + bean.leftPadding)
            setPadding(0,0,rightOver,0)
            setLineSpacing(DisplayUtils.scaleByDensity(bean.lineSpan).toFloat(),1.0f)
            letterSpacing = bean.letterSpacing
        }

    }

    override fun changeContent(content: String) {
        // Both views must receive the same text for their layouts to stay in step.
        flowerRootView.findViewById<CustomBgTextView>(R.id.flowerTvBg).text = content
        flowerRootView.findViewById<TextView>(R.id.flowerTv).text = content
    }

    override fun getLayoutId(): Int {
        return R.layout.waterfloer_text_config3
    }
}
