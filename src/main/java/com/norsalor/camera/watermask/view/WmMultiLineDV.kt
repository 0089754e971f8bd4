/*
 * Draws a draggable multi-line watermark whose look is chosen by its WaterMultiLineBean type, one
 * of the four STYLE constants. initView casts the base bean to cuurBean, then sets the fonts, text
 * sizes, line limits, icons, title and content for that style. getDefaultLocateImpl and
 * checkoutMode read cuurBean.type again to choose the default anchor and text colour, so both rely
 * on initView having run first. A click marks the view selected and opens WaterMultiLineEditor on
 * the same bean.
 */
package com.norsalor.camera.watermask.view

import com.ralnevia.base.kotlin_ext.setViewVisible
import com.ralnevia.base.kotlin_ext.markSelected
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.InputFilter
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.norsalor.camera.R
import com.norsalor.camera.watermask.bean.BaseWaterBean
import com.norsalor.camera.watermask.bean.WaterMultiLineBean

import kotlinx.android.synthetic.main.wm_multi_line_layout.view.*
import lib.camera.app.watermark.TextUtils
import app.util.DisplayUtils
import app.watermask.edit.WaterMultiLineEditor
import com.orhanobut.logger.Logger

class WmMultiLineDV(context: Context, waterBean: BaseWaterBean) : DragView(context, waterBean) {


    override fun getLayoutId(): Int {
        return R.layout.wm_multi_line_layout
    }

    /**
     * Set only by initView; since it is lateinit, reading it before then throws.
     */
    lateinit var cuurBean: WaterMultiLineBean

    override fun initView() {
        // Throws ClassCastException when the view was built with any other bean type.
        cuurBean = waterBean as WaterMultiLineBean
        val typeSourceSanSerifCNPro = Typeface.createFromAsset(getContext()?.assets, "fonts/SourceHanSerifCN_Heavy.otf")
        // A type outside 1–4 matches no branch, so the layout's default fonts and sizes stay in
        // place.
        when (cuurBean?.type) {
            STYLE1 -> {
                //风格1
                mlTitleTv.typeface = typeSourceSanSerifCNPro
                mlContentTv.typeface = typeSourceSanSerifCNPro

                mlTitleTv.setTextSize(24f)
                mlContentTv.setTextSize(16f)

                mlTitleTv.setSingleLine()
                mlContentTv.setSingleLine()

                // The filter is set before the text so the content assigned below passes through
                // it, e.g. a 25-character content keeps only its first 20 characters.
                mlContentTv.filters = arrayOf(InputFilter.LengthFilter(20))

                mlTitleTv.text = TextUtils.truncate(cuurBean.title, 26)
                mlContentTv.text = cuurBean.content
                // Style 1 lets the text background widen with its single-line text, while style 4
                // fixes its width at 130 scaled units.
                textBgCons.layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT
                Logger.d("asdasdasd yeseyewewewe1")

            }
            STYLE2 -> {
                //风格2
                mlCenterIv.setImageResource(R.drawable.water_mask_icon_time_log)
                (mlCenterIv.layoutParams as LinearLayout.LayoutParams).topMargin =
                        DisplayUtils.scaleByDensity(8)
                (mlCenterIv.layoutParams as LinearLayout.LayoutParams).bottomMargin =
                        DisplayUtils.scaleByDensity(8)
                mlCenterIv.setViewVisible(true)

                mlTitleTv.setTextSize(15f)
                mlContentTv.setTextSize(12f)

                // Title and content wrap to at most two lines each, with widths capped at 10 and
                // 13 ems.
                mlTitleTv.setMaxLines(2)
                mlTitleTv.setMaxEms(10)
                mlContentTv.setMaxLines(2)
                mlContentTv.setMaxEms(13)
                mlTitleTv.text = cuurBean.title
                mlContentTv.text = cuurBean.content
                Logger.d("asdasdasd yeseyewewewe2")

            }
            STYLE3 -> {
                //风格3
                val typeConfuse = Typeface.createFromAsset(
                    getContext()?.assets, "fonts/yao_soft_pen_handwriting.ttf")
                mlTitleTv.typeface = typeConfuse
                mlContentTv.typeface = typeConfuse
                mlCenterIv.setImageResource(R.drawable.water_mask_flower_icon)
                (mlCenterIv.layoutParams as LinearLayout.LayoutParams).topMargin =
                        DisplayUtils.scaleByDensity(8)
                mlCenterIv.setViewVisible(true)


                mlTitleTv.setTextSize(18f)

                (mlContentTv.layoutParams as LinearLayout.LayoutParams).topMargin =
                        DisplayUtils.scaleByDensity(8)
                mlContentTv.setTextSize(14f)
                mlTitleTv.setMaxLines(2)
                mlTitleTv.setMaxEms(10)
                mlContentTv.setMaxLines(2)
                mlContentTv.setMaxEms(13)
                mlTitleTv.text = cuurBean.title
                mlContentTv.text = cuurBean.content
                Logger.d("asdasdasd yeseyewewewe3")
            }
            STYLE4 -> {
                //风格4
                mlTopIv.setViewVisible(true)


                mlTitleTv.setTextSize(20f)
                mlContentTv.setTextSize(12f)

                textBgCons.layoutParams.width = DisplayUtils.scaleByDensity(130)
                mlTitleTv.text = cuurBean.title
                mlContentTv.text = cuurBean.content
                Logger.d("asdasdasd yeseyewewewe4")
            }
        }
    }

    override fun getDefaultLocateImpl(bottomToBottom: Int): ConstraintLayout.LayoutParams {
        // The single id passed in is the target for every constraint, whatever its parameter name;
        // a type outside 1–4 returns wrap-content params with no constraints.
        val lp = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams
                .WRAP_CONTENT)
        when (cuurBean.type) {
            STYLE1 -> {
                //风格1 左下
                lp.bottomToBottom = bottomToBottom
                lp.leftToLeft = bottomToBottom

                lp.bottomMargin = DisplayUtils.scaleByDensity(100)
                lp.leftMargin = DisplayUtils.scaleByDensity(12)
            }
            STYLE2 -> {
                //风格2
                lp.bottomToBottom = bottomToBottom
                lp.rightToRight = bottomToBottom

                lp.bottomMargin = DisplayUtils.scaleByDensity(48)
                lp.rightMargin = DisplayUtils.scaleByDensity(60)
            }
            STYLE3 -> {
                //风格3
                lp.bottomToBottom = bottomToBottom
                lp.rightToRight = bottomToBottom

                lp.setMargins(0, 0, DisplayUtils.scaleByDensity(48),
                    DisplayUtils.scaleByDensity(48)
                )
            }
            STYLE4 -> {
                //风格4
                lp.topToTop = bottomToBottom
                lp.bottomToBottom = bottomToBottom
                lp.rightToRight = bottomToBottom

            }

        }
        return lp
    }

    override fun onClick() {
        super.onClick()
        // The editor receives the same bean plus DragView's iEditPopListener.
        this.markSelected(true)
        WaterMultiLineEditor(context, waterBean).show2(iEditPopListener)
    }

    override fun checkoutMode(isNight: Boolean) {
        // Night mode gives black text and day mode white. Styles 2 and 3 swap black for
        // darkModeColor.
        var color = if (isNight) Color.BLACK else Color.WHITE
        when (cuurBean.type) {
            STYLE2, STYLE3 -> {
                color = if (isNight) darkModeColor else Color.WHITE
            }
        }
        mlTitleTv.setTextColor(color)
        mlContentTv.setTextColor(color)
    }

    companion object {
        /**
         * Compared with WaterMultiLineBean.type to pick the branch in initView,
         * getDefaultLocateImpl and checkoutMode.
         */
        const val STYLE1 = 1
        const val STYLE2 = 2
        const val STYLE3 = 3
        const val STYLE4 = 4
    }
}
