/*
 * Fits the flower text into at most two lines on flowerTv with a size and a bottom margin that
 * follow its shape. changeContent picks 14, 18 or 27 dip, keeps the user's first break or splits a
 * long line after five characters and cuts it at eleven. It then sets the margin by line count
 * before the text. initView sets an asset font.
 */
package com.norsalor.camera.watermask.view.flower

import android.content.Context
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.TextView
import app.util.DisplayUtils
import app.util.SpanTextHelper
import com.norsalor.camera.R
import com.norsalor.camera.watermask.bean.WaterFlowerTextBean
import kotlin.ranges.coerceAtMost

class FlowerText32(context: Context, bean: WaterFlowerTextBean) : FlowerTextBase(context, bean) {

    override fun changeContent(content: String) {
        val tmpList = content.split("\n")
        val stringBuffer = StringBuffer()
        // Examples: "a\nb" gives 14; "1234" gives 27 when SpanTextHelper.containsDigit reports a
        // digit; "abcd" gives 18; "abcdef" gives 18 and is split 5 + 1 below; 7 or more characters
        // give 14.
        val textSize = if (tmpList.size > 1) {
            14F
        } else{
            when (content.length) {
                0, 1, 2, 3 -> {
                    27F
                }
                4,5 -> {
                    if(SpanTextHelper.containsDigit(content)) {
                        27F
                    } else {
                        18F
                    }
                }
                6 -> {
                    18F
                }
                else -> {
                    14F
                }
            }
        }
        flowerRootView.findViewById<TextView>(R.id.flowerTv).setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize)

        // 如果本身已经分行，就以分行为准
        if (tmpList.size > 1) {
            // Only the first break survives; later parts are joined with no separator, so
            // "a\nb\nc" shows as "a\nbc".
            tmpList.forEachIndexed { index, s ->
                stringBuffer.append(s)
                if (index == 0) {
                    stringBuffer.append("\n")
                }
            }
        } else {
            val length = content.length

            // 如果字数小于N就不分行
            if (length <= 5) {

                // Length is at most 5 here, so the cap of 11 never cuts anything.
                stringBuffer.append(content.subSequence(0, length.coerceAtMost(11)))
            } else {
                val firstLine = content.subSequence(0, 5)
                // Text past the eleventh character is dropped, so a 15-character line shows 5
                // characters, a break, then 6.
                val secondLine = content.subSequence(5, length.coerceAtMost(11))
                stringBuffer.append(firstLine).append("\n").append(secondLine)
            }
        }

        // The built string is checked rather than tmpList, so explicit and automatic breaks both
        // count as two lines and get the 12 margin, single lines get 24. The cast throws
        // ClassCastException unless flowerTv's layout params are MarginLayoutParams.
        if (stringBuffer.toString().contains('\n')){
            (flowerRootView.findViewById<TextView>(R.id.flowerTv).layoutParams as ViewGroup.MarginLayoutParams).bottomMargin =
                DisplayUtils.scaleByDensity(12)
        } else {
            (flowerRootView.findViewById<TextView>(R.id.flowerTv).layoutParams as ViewGroup.MarginLayoutParams).bottomMargin =
                DisplayUtils.scaleByDensity(24)
        }

        flowerRootView.findViewById<TextView>(R.id.flowerTv).text = stringBuffer.toString()
    }

    override fun initView() {
        super.initView()
        flowerRootView.findViewById<TextView>(R.id.flowerTv).typeface = getTypeFace("fonts/aleo_bold.ttf")
    }

    override fun getLayoutId(): Int {
        return R.layout.view_watermark_flower_text_32
    }
}
