/*
 * Fits the flower text into at most two lines on flowerTv. changeContent first picks a size from
 * the length, then either keeps the user's first line break, which forces 12 dip, or splits a
 * single long line after seven characters and cuts it at fifteen. initView sets an asset font
 * after the base setup.
 */
package com.norsalor.camera.watermask.view.flower

import android.content.Context
import android.util.TypedValue
import android.widget.TextView
import com.norsalor.camera.R
import com.norsalor.camera.watermask.bean.WaterFlowerTextBean
import kotlin.ranges.coerceAtMost

class FlowerText31(context: Context, bean: WaterFlowerTextBean) : FlowerTextBase(context, bean) {

    override fun changeContent(content: String) {
        // With no "\n" the list has exactly one element, even for empty content, so size > 1 means
        // the user broke the line.
        val tmpList = content.split("\n")
        val stringBuffer = StringBuffer()
        // The length here counts any "\n" too; up to 6 characters get 16 dip, so a 7-character
        // line stays on one line below but at 12 dip.
        val textSize = when (content.length) {
            0, 1, 2, 3, 4, 5, 6 -> {
                16F
            }
            else -> {
                12F
            }
        }
        flowerRootView.findViewById<TextView>(R.id.flowerTv).setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize)

        // 如果本身已经分行，就以分行为准
        if (tmpList.size > 1) {

            // An explicit break always uses 12 dip and overrides the length-based size set just
            // above.
            flowerRootView.findViewById<TextView>(R.id.flowerTv).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12F)

            // Only the first break is kept; later parts are appended with no separator, so
            // "a\nb\nc" becomes "a\nbc".
            tmpList.forEachIndexed { index, s ->
                stringBuffer.append(s)
                if (index == 0) {
                    stringBuffer.append("\n")
                }
            }
        } else {
            val length = content.length

            // 如果字数小于N就不分行
            if (length <= 7) {

                // Here length is at most 7, so the cap of 15 never cuts anything.
                stringBuffer.append(content.subSequence(0, length.coerceAtMost(15)))
            } else {
                val firstLine = content.subSequence(0, 7)
                // Characters past the fifteenth are dropped: a 20-character line shows 7
                // characters, a break, then the next 8.
                val secondLine = content.subSequence(7, length.coerceAtMost(15))
                stringBuffer.append(firstLine).append("\n").append(secondLine)
            }
        }

        flowerRootView.findViewById<TextView>(R.id.flowerTv).text = stringBuffer.toString()
    }

    override fun initView() {
        super.initView()
        flowerRootView.findViewById<TextView>(R.id.flowerTv).typeface = getTypeFace("fonts/yao_soft_pen_handwriting.ttf")
    }

    override fun getLayoutId(): Int {
        return R.layout.view_watermark_flower_text_31
    }

}
