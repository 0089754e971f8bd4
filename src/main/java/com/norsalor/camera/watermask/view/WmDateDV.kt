/*
 * Shows a draggable watermark with the current date, formatted by the bean's pattern, and a
 * description, both in the bean's colour, above a line whose height comes from the bean. initView
 * casts the shared bean to WaterDateBean, so that subtype is required. afterAddView posts a
 * relayout once the view is added.
 */
package com.norsalor.camera.watermask.view

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.util.DisplayUtils
import com.norsalor.camera.R
import com.norsalor.camera.watermask.bean.BaseWaterBean
import com.norsalor.camera.watermask.bean.WaterDateBean
import java.text.SimpleDateFormat
import java.util.Date

class WmDateDV(context: Context, waterBean: BaseWaterBean) : DragView(context, waterBean) {

    /**
     * Assigned only in initView; reading it earlier throws.
     */
    private lateinit var waterDateBean: WaterDateBean//日期相关

    init {
        isEnabled = false
    }

    /**
     * Falls back to Typeface.DEFAULT for a null or empty path, or when loading the asset throws.
     */
    private fun getTypeFace(fontStr: String?): Typeface {
        if (fontStr.isNullOrEmpty()) {
            return Typeface.DEFAULT
        }
        return try {
            Typeface.createFromAsset(context.assets, fontStr)
        } catch (e: Exception) {
            Typeface.DEFAULT
        }
    }

    override fun getLayoutId(): Int {
        return 2131493180
    }

    override fun overrideMeasure(): Boolean {
        return false
    }

    override fun checkoutMode(isActive: Boolean) {

    }

    override fun afterAddView() {
        super.afterAddView()
        // Posting defers the relayout to a later message, after the add has finished.
        post {
            requestLayout()
            invalidate()
        }
    }


    override fun getDefaultLocateImpl(id: Int): ConstraintLayout.LayoutParams {
        return ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            leftToLeft = id
            rightToRight = id
            bottomToBottom = id
            // The view spans the anchor id's full width and sits 17 density-scaled units above its
            // bottom.
            bottomMargin = DisplayUtils.scaleByDensity(17)
        }
    }

    override fun initView() {
        waterDateBean = waterBean as WaterDateBean

        val templateStr = waterDateBean.format
        val formatter = SimpleDateFormat(templateStr)
        // The date is captured once, so the text stays fixed at initView time.
        val dateStr = formatter.format(Date())
        findViewById<TextView>(R.id.tv_date).text = dateStr
        findViewById<TextView>(R.id.tv_des).text = waterDateBean.des

        // parseColor throws IllegalArgumentException on an unrecognised colour string.
        val fontColor = Color.parseColor(waterDateBean.color)
        findViewById<TextView>(R.id.tv_date).setTextColor(fontColor)
        findViewById<TextView>(R.id.tv_des).setTextColor(fontColor)

        findViewById<TextView>(R.id.tv_date).typeface =
            Typeface.createFromAsset(context.assets, "fonts/Alibaba_PuHuiTi_Bold.otf")
        findViewById<TextView>(R.id.tv_des).typeface =
            Typeface.createFromAsset(context.assets, "fonts/aleo_bold.ttf")
        findViewById<View>(R.id.view_line)
            .layoutParams.height = DisplayUtils.dpToPx(waterDateBean.height)
    }
}
