/*
 * Shows content in flowerTv with a handwriting font, reflowing it into at most two lines and
 * shrinking the text when it is longer. changeContent picks a size of 15 for up to 6 characters
 * and 13 otherwise, then rebuilds the string before setting it.
 */
package com.norsalor.camera.watermask.view.flower

import android.content.Context
import android.util.TypedValue
import android.widget.TextView

import com.norsalor.camera.R
import com.norsalor.camera.watermask.bean.WaterFlowerTextBean

class FlowerText18(
    context: Context,
    bean: WaterFlowerTextBean
) : FlowerTextBase(context, bean) {

    override fun getLayoutId() = 2131492993

    override fun initView() {
        super.initView()
        val typeFace = getTypeFace("fonts/yao_soft_pen_handwriting.ttf")
        flowerRootView.findViewById<TextView>(R.id.flowerTv).typeface = typeFace
    }

    override fun changeContent(content: String) {
        val strings = content.split("\n")
        val stringContent = StringBuffer()
        var size = 15f
        // The length counts newline characters too. Multi-line content ends up at 13 regardless,
        // because of the override below.
        when (content.length) {
            in 0..6 -> {
                size = 15f
            }
            else -> {
                size = 13f
            }
        }
        flowerRootView.findViewById<TextView>(R.id.flowerTv).setTextSize(TypedValue.COMPLEX_UNIT_DIP, size)

        if (strings.size > 1) {
            flowerRootView.findViewById<TextView>(R.id.flowerTv).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
            strings.forEachIndexed { index, s ->
                stringContent.append(s)
                // Only the first segment gets a newline after it, so a third line is joined onto
                // the second.
                if (index == 0) stringContent.append("\n")
            }
        } else {
            // A single line is wrapped after 7 characters and cut at 15
            val contentLength = content.length
            if (contentLength <= 7) {
                stringContent.append(content.subSequence(0, contentLength.coerceAtMost(15)))
            } else {
                // For example, "abcdefghij" becomes "abcdefg\nhij". Content of 20 characters keeps
                // only the first 15, split 7 and 8.
                val firstLine = content.subSequence(0, 7)
                val secLine = content.subSequence(7, contentLength.coerceAtMost(15))
                stringContent.append(firstLine).append("\n").append(secLine)
            }
        }
        flowerRootView.findViewById<TextView>(R.id.flowerTv).text = stringContent.toString()
    }
}
