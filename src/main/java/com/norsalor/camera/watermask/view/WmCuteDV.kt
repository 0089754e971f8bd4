/*
 * Shows a short text in a handwriting font, wrapped to at most two lines and placed toward the
 * lower right of its anchor. textLimit splits the bean's content and moves a guideline to one top
 * offset for a single line and another for two lines. It runs in initView and again 300 ms after
 * getDefaultLocateImpl builds the params. Clicking opens SingleTextEditor.
 */
package com.norsalor.camera.watermask.view

import com.ralnevia.base.kotlin_ext.setClickEnabled
import android.content.Context
import android.graphics.Typeface
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import com.norsalor.camera.R
import com.norsalor.camera.watermask.bean.BaseWaterBean
import com.norsalor.camera.watermask.bean.WaterSingleTextBean
import app.watermask.edit.SingleTextEditor
import app.util.DisplayUtils

class WmCuteDV(context: Context, waterBean: BaseWaterBean) : DragView(context, waterBean) {

    private val singleMarginTop = DisplayUtils.scaleByDensity(12)
    /**
     * This is the top offset for wrapped text; zero puts the guideline at the top.
     */
    private var multiMarginTop = 0
    var cuurBean = waterBean as WaterSingleTextBean

    // Keeps at most two lines: the first line plus the rest, or up to 9 + 9 characters
    private fun textLimit(text: String) {
        val texts = text.split("\n")
        val build = StringBuffer()
        // For explicit line breaks, the first break is kept and the rest are dropped, so "a\nb\nc"
        // becomes "a\nbc".
        if (texts.size > 1) {
            for (i in texts.indices) {
                build.append(texts[i])
                if (i == 0) {
                    build.append("\n")
                }
            }
            findViewById<Guideline>(R.id.cuteGuldeLine).setGuidelineBegin(multiMarginTop)
        } else {
            val size = text.length
            if (size <= 9) {
                findViewById<Guideline>(R.id.cuteGuldeLine).setGuidelineBegin(singleMarginTop)
                build.append(text.subSequence(0, size.coerceAtMost(18)))
            } else {
                findViewById<Guideline>(R.id.cuteGuldeLine).setGuidelineBegin(multiMarginTop)
                val textFirst = text.subSequence(0, 9)
                val textSecond = text.subSequence(9, size.coerceAtMost(18))
                build.append(textFirst)
                build.append("\n")
                build.append(textSecond)
            }
        }
        findViewById<StrokeTextView>(R.id.cuteInput).text = build.toString()
    }

    override fun getDefaultLocateImpl(oriPoint: Int): ConstraintLayout.LayoutParams {
        val params = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            rightToRight = oriPoint
            bottomToBottom = oriPoint
            topToTop = oriPoint
            // A bias of 0.7 places the view 70 percent of the way from top to bottom between its
            // two vertical constraints.
            verticalBias = 0.7f
        }
        // Runs textLimit again 300 ms later with whatever content cuurBean holds at that time.
        postDelayed({
            val content = cuurBean.content
            textLimit(content)
        }, 300L)

        return params
    }

    override fun getLayoutId(): Int {
        return R.layout.wm_cute_cons
    }

    override fun initView() {
        cuurBean = waterBean as WaterSingleTextBean
        findViewById<ConstraintLayout>(R.id.cuteCons).apply {
            this.setClickEnabled(true)
        }
        textLimit(cuurBean.content)
        val fontType = Typeface.createFromAsset(context?.assets, "fonts/yao_soft_pen_handwriting.ttf")
        findViewById<StrokeTextView>(R.id.cuteInput).apply {
            typeface = fontType
        }
    }

    override fun checkoutMode(isLight: Boolean) {

    }

    override fun onClick() {
        super.onClick()
        val editor = SingleTextEditor(context, waterBean)
        editor.show2(iEditPopListener)
    }
}
