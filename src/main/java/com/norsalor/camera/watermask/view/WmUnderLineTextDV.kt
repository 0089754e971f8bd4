/*
 * Shows one line of text twice: in a plain TextView and in a CustomBgTextView set to underline
 * mode with color #FFD66A. Both use a bold font loaded from the app's assets. initView fills both
 * views from the WaterUnderLineTextBean, and checkoutMode recolors only the plain text. A tap
 * opens MultiTitleEditor on the bean.
 */
package com.norsalor.camera.watermask.view

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.util.DisplayUtils
import app.watermask.edit.MultiTitleEditor
import com.norsalor.camera.R
import com.norsalor.camera.watermask.bean.BaseWaterBean
import com.norsalor.camera.watermask.bean.WaterUnderLineTextBean

/**
 * 带下划线的文本水印。
 */
class WmUnderLineTextDV(
    context: Context,
    waterBean: BaseWaterBean
) : DragView(context, waterBean) {
    lateinit var cuurBean: WaterUnderLineTextBean

    override fun checkoutMode(isDarkMode: Boolean) {
        // Only tv is recolored, so tv_bg keeps the color and mode set in initView in both modes.
        findViewById<TextView>(R.id.tv).setTextColor(if (isDarkMode) darkModeColor else Color.WHITE)
    }

    override fun getDefaultLocateImpl(topToTop: Int): ConstraintLayout.LayoutParams {
        val params = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
        params.topToTop = topToTop
        // Anchoring top and bottom to the same id centers the view vertically on it.
        params.bottomToBottom = topToTop
        // 默认距离右边 10dp
        params.rightToRight = topToTop
        params.rightMargin = DisplayUtils.scaleByDensity(10)
        return params
    }

    override fun initView() {
        cuurBean = waterBean as WaterUnderLineTextBean
        findViewById<TextView>(R.id.tv).text = cuurBean.content
        // The font file is read from assets again on every initView call, not cached.
        val tf: Typeface? = Typeface.createFromAsset(
            context?.assets,
            "fonts/Alibaba_PuHuiTi_Bold.otf"
        )
        findViewById<TextView>(R.id.tv).typeface = tf
        findViewById<CustomBgTextView>(R.id.tv_bg).apply {
            typeface = tf
            this.setText(cuurBean.content)
            setColor("#FFD66A")
            setMode(CustomBgTextView.MODE_UNDERLINE)
        }
    }

    override fun onClick() {
        super.onClick()
        MultiTitleEditor(context, waterBean).show2(iEditPopListener)
    }

    override fun getLayoutId(): Int {
        return 2131493204
    }
}
