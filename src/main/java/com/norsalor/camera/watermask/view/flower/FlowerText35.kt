/*
 * Fits the flower text into at most two lines on flowerTv. changeContent picks 14 or 12 dip from
 * the length, then keeps the user's first break, which forces 12 dip, or splits a single long line
 * after six characters and cuts it at twelve. initView sets an asset font after the base setup.
 */
package com.norsalor.camera.watermask.view.flower

import android.content.Context
import android.util.TypedValue
import android.widget.TextView
import com.norsalor.camera.R
import com.norsalor.camera.watermask.bean.WaterFlowerTextBean
import kotlin.ranges.coerceAtMost

class FlowerText35(context: Context, bean: WaterFlowerTextBean) : FlowerTextBase(context, bean) {

    override fun changeContent(content: String) {
        // With no "\n" the list has exactly one element, even for empty content, so size > 1 means
        // the user broke the line.
        val tmpList = content.split("\n")
        val stringBuffer = StringBuffer()
        // The length counts any "\n" too; up to 5 characters get 14 dip, so a 6-character line
        // stays on one line below but at 12 dip.
        val textSize = when (content.length) {
            0, 1, 2, 3, 4,5 -> {
                14F
            }
            else -> {
                12F
            }
        }
        flowerRootView.findViewById<TextView>(R.id.flowerTv).setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize)

        // 如果本身已经分行，就以分行为准
        if (tmpList.size > 1) {

            // An explicit break always uses 12 dip, replacing the length-based size set just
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
            if (length <= 6) {

                // Length is at most 6 here, so the cap of 12 never cuts anything.
                stringBuffer.append(content.subSequence(0, length.coerceAtMost(12)))
            } else {
                val firstLine = content.subSequence(0, 6)
                // Characters past the twelfth are dropped: an 18-character line shows 6
                // characters, a break, then the next 6.
                val secondLine = content.subSequence(6, length.coerceAtMost(12))
                stringBuffer.append(firstLine).append("\n").append(secondLine)
            }
        }

        flowerRootView.findViewById<TextView>(R.id.flowerTv).text = stringBuffer.toString()
    }

    override fun initView() {
        super.initView()
        flowerRootView.findViewById<TextView>(R.id.flowerTv).typeface = getTypeFace("fonts/jiangxi_zhuokai.ttf")
    }

    override fun getLayoutId(): Int {
        return R.layout.view_watermark_flower_text_35
    }
}
