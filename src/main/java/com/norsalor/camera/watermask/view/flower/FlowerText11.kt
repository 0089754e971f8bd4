/*
 * Shows a flower text in a StrokeTextView with a handwriting font, reflowing the content into at
 * most two lines. initView sets the font once, on both the text and its outline. changeContent
 * then picks a text size from the length, rebuilds the string and moves the cuteGuldeLine
 * guideline.
 */
package com.norsalor.camera.watermask.view.flower

import android.content.Context
import android.util.TypedValue

import androidx.constraintlayout.widget.Guideline

import com.norsalor.camera.R
import com.norsalor.camera.watermask.bean.WaterFlowerTextBean
import com.norsalor.camera.watermask.view.StrokeTextView

import app.util.DisplayUtils

class FlowerText11(
    context: Context,
    bean: WaterFlowerTextBean
) : FlowerTextBase(context, bean) {

    /**
     * Guideline offset used for single-line content of up to 9 characters: 12, scaled by screen
     * density.
     */
    private val singleMarginTop = DisplayUtils.scaleByDensity(12)

    /**
     * Guideline offset for two-line content; nothing in this class reassigns it, so it stays 0.
     */
    private var multiMarginTop = 0

    override fun getLayoutId() = 2131492986

    override fun initView() {
        super.initView()
        val typeFace = getTypeFace("fonts/yao_soft_pen_handwriting.ttf")
        flowerRootView.findViewById<StrokeTextView>(R.id.cuteInput).typeface = typeFace
        flowerRootView.findViewById<StrokeTextView>(R.id.cuteInput).setOutLineTextViewTypeface(typeFace)
    }

    override fun changeContent(content: String) {

        val strings = content.split("\n")
        val stringContent = StringBuffer()
        var size = 24f
        // The length includes any newline characters, so "abc\nde" counts 6 and gets 24. The
        // multi-line branch below overrides the size with 18 anyway.
        when (content.length) {
            in 0..6 -> {
                size = 24f
            }
            7 -> {
                size = 20f
            }
            else -> {
                size = 18f
            }
        }
        flowerRootView.findViewById<StrokeTextView>(R.id.cuteInput).setTextSize(TypedValue.COMPLEX_UNIT_DIP, size)
        if (strings.size > 1) {
            flowerRootView.findViewById<StrokeTextView>(R.id.cuteInput).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
            strings.forEachIndexed { index, s ->
                stringContent.append(s)
                // Only the first segment is followed by a newline, so "a\nb\nc" becomes "a\nbc".
                if (index == 0) stringContent.append("\n")
            }
            flowerRootView.findViewById<Guideline>(R.id.cuteGuldeLine).setGuidelineBegin(multiMarginTop)
        } else {
            // A single line is wrapped after 9 characters and cut at 18
            val contentLength = content.length
            if (contentLength <= 9) {
                flowerRootView.findViewById<Guideline>(R.id.cuteGuldeLine).setGuidelineBegin(singleMarginTop)
                stringContent.append(content.subSequence(0, contentLength.coerceAtMost(18)))
            } else {
                flowerRootView.findViewById<Guideline>(R.id.cuteGuldeLine).setGuidelineBegin(multiMarginTop)
                // With 12 characters this gives 9, a newline, then 3. With 20 characters it gives
                // 9, a newline, then 9, and the last 2 are dropped.
                val firstLine = content.subSequence(0, 9)
                val secLine = content.subSequence(9, contentLength.coerceAtMost(18))
                stringContent.append(firstLine).append("\n").append(secLine)
            }
        }
        flowerRootView.findViewById<StrokeTextView>(R.id.cuteInput).text = stringContent.toString()
    }
}
