/*
 * Styles a StrokeTextView entirely from the bean after the base class has inflated the layout and
 * set the content. The bean supplies the font and style, text colour, dp text size, outline colour
 * and width, line and width limits, letter spacing, shadow and padding.
 */
package com.norsalor.camera.watermask.view.flower

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import com.norsalor.camera.R
import com.norsalor.camera.watermask.bean.WaterFlowerTextBean
import com.norsalor.camera.watermask.view.StrokeTextView
import app.util.DisplayUtils

class FlowerTextConfig1(
    context: Context, val bean: WaterFlowerTextBean
) : FlowerTextBase(context, bean) {

    override fun initView() {
        super.initView()
        val fontFace = getTypeFace(bean.font);
        flowerRootView.findViewById<StrokeTextView>(R.id.flowerTv).apply {
                setTypeface(fontFace, bean.textStyle)
                setOutLineTextViewTypeface(fontFace, bean.textStyle)
                // Color.parseColor throws on a string it cannot parse, which would abort initView.
                setTextColor(Color.parseColor(bean.textColor))
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, bean.textSize)
                setOutLineColor(bean.strokeColor)
                setStrokeWidth(DisplayUtils.scaleByDensity(bean.strokeWidth).toFloat())
                // A maxLines of 1 selects single-line mode and a value above 1 caps the line
                // count. A value of 0 or below leaves the layout's own setting.
                if (bean.maxLines == 1) {
                    setSingleLine()
                } else if (bean.maxLines > 1) {
                    maxLines = bean.maxLines
                }
                if (bean.maxLength != 0){
                    // The maximum width is textSize times maxLength in dp, converted to pixels.
                    // For example, a 16dp size with maxLength 10 allows 160dp.
                    maxWidth = DisplayUtils.dpToPx(bean.textSize * bean.maxLength)
                }
                //设置文字间距
                letterSpacing = bean.letterSpacing
                val shadowColor = bean.shadowColor
                if (!shadowColor.isNullOrEmpty()){
                    setShadowLayer(
                        bean.shadowRadius,
                        bean.shadowDx,
                        bean.shadowDy,
                        Color.parseColor(bean.shadowColor)
                    )
                }

                if (bean.shadowPadding != 0){
                    this.setPadding(bean.shadowPadding,bean.shadowPadding,bean.shadowPadding,bean.shadowPadding)
                }
            }
    }


    override fun getLayoutId(): Int {
        return R.layout.waterfloer_text_config1
    }
}
