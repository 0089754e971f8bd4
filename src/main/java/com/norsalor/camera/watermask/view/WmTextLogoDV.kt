/*
 * Shows a single-line or widened text logo whose styling depends on the bean's type code. initView
 * stores the cast WaterTextLogoBean in cuurBean, applies the style for type 1 or 2, and then
 * always sets the info text. checkoutMode reads cuurBean, so it needs initView to have run first.
 * A click opens TextLogoEditPop on the same bean.
 */
package com.norsalor.camera.watermask.view

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.util.DisplayUtils
import app.watermask.edit.TextLogoEditPop
import com.norsalor.camera.R
import com.norsalor.camera.watermask.bean.BaseWaterBean
import com.norsalor.camera.watermask.bean.WaterTextLogoBean

class WmTextLogoDV : DragView {
    /**
     * These are the values compared with cuurBean.type: 1 selects the 15sp style and 2 selects the
     * 14sp serif style.
     */
    companion object{
        const val MARK_SIZE_15 = 1
        const val MARK_SIZE_14 = 2
    }

    lateinit var cuurBean: WaterTextLogoBean
    override fun checkoutMode(isDark: Boolean) {
        // Both known types get black text in dark mode and white otherwise; any other type keeps
        // its current colour.
        when(cuurBean.type){
            MARK_SIZE_15 ->{
                findViewById<TextView>(R.id.textLogoTv).setTextColor(if(isDark) Color.BLACK else Color.WHITE)
            }
            MARK_SIZE_14 ->{
                findViewById<TextView>(R.id.textLogoTv).setTextColor(if(isDark) Color.BLACK else Color.WHITE)
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.layout_watermask_text_logo

    constructor(context: Context, waterBean: BaseWaterBean) : super(context, waterBean)

    override fun getDefaultLocateImpl(containerId: Int): ConstraintLayout.LayoutParams {
        // Placement comes entirely from the inherited getCenterLocate.
        return getCenterLocate(containerId)
    }

    override fun initView() {
        cuurBean = waterBean as WaterTextLogoBean
        when(cuurBean.type){
            // At 15sp the text is capped at 20 ems on one line.
            MARK_SIZE_15 ->{
                findViewById<TextView>(R.id.textLogoTv).apply {
                    textSize = 15f
                    maxEms = 20
                    maxLines = 1
                }
            }
            MARK_SIZE_14 ->{
                // This style uses a bundled serif font, letter spacing of 0.33 em and a fixed
                // width of scaleByDensity(300), so longer text wraps inside that width.
                val typeface = Typeface.createFromAsset(context?.assets, "fonts/SourceHanSerifCN_Heavy.otf")
                findViewById<TextView>(R.id.textLogoTv).apply {
                    this.typeface = typeface
                    textSize = 14f
                    letterSpacing = 0.33f
                    width = DisplayUtils.scaleByDensity(300)
                }
            }
        }
        // The text is set after styling for every type, including types that match neither branch
        // and keep the layout defaults.
        findViewById<TextView>(R.id.textLogoTv).apply {
            text = cuurBean.info
        }
    }

    override fun onClick() {
        super.onClick()
        TextLogoEditPop(context, waterBean).show2(iEditPopListener)
    }
}
