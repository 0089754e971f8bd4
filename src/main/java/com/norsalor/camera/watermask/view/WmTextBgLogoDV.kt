/*
 * Shows a text watermark whose content is set in three stacked text views that share one bundled
 * font. initView casts the bean to WaterTextBgBean and hands its content to setPreText, which sets
 * the font, the text and the CustomBgTextView mode. checkoutMode is empty, so this watermark looks
 * the same in dark and light modes. A click opens TextBgEditor on the same bean.
 */
package com.norsalor.camera.watermask.view

import android.content.Context
import android.graphics.Typeface
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.util.DisplayUtils
import app.watermask.edit.TextBgEditor
import com.norsalor.camera.R
import com.norsalor.camera.watermask.bean.BaseWaterBean
import com.norsalor.camera.watermask.bean.WaterTextBgBean

class WmTextBgLogoDV: DragView {

    /**
     * Set only by initView; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var mutiLineBean: WaterTextBgBean

    override fun getLayoutId(): Int = R.layout.layout_watermask_text_img

    constructor(context: Context, waterBean: BaseWaterBean) : super(context, waterBean)

    override fun checkoutMode(isDark: Boolean) {

    }

    private fun setPreText(text: String) {
        // The font is loaded from assets again on every call; context is accessed null-safely.
        val typeface = Typeface.createFromAsset(context?.assets, "fonts/Alibaba_PuHuiTi_Medium.otf")
        findViewById<TextView>(R.id.inputTv).typeface = typeface
        findViewById<CustomBgTextView>(R.id.bgTV).typeface = typeface
        findViewById<TextView>(R.id.inputTvBg).typeface = typeface
        // The same string goes into all three views, so they stay aligned when drawn on top of one
        // another.
        findViewById<TextView>(R.id.inputTv).text = text
        findViewById<TextView>(R.id.inputTvBg).text = text
        findViewById<CustomBgTextView>(R.id.bgTV).text = text
        findViewById<CustomBgTextView>(R.id.bgTV).setMode(CustomBgTextView.MODE_WARP_TOP);
    }

    override fun getDefaultLocateImpl(containerId: Int): ConstraintLayout.LayoutParams {
        val layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
        // Constraining both top and bottom to the container lets verticalBias 0.4 place the view
        // 40% of the way down the free vertical space.
        layoutParams.bottomToBottom = containerId
        layoutParams.topToTop = containerId
        layoutParams.leftToLeft = containerId
        layoutParams.leftMargin = DisplayUtils.dpToPx(20f)
        layoutParams.verticalBias = 0.4f
        return layoutParams
    }

    override fun initView() {
        mutiLineBean = waterBean as WaterTextBgBean
        setPreText(mutiLineBean.content)
    }

    override fun onClick() {
        super.onClick()
        TextBgEditor(context, waterBean).show2(iEditPopListener)
    }
}
