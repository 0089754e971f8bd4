/*
 * Shows a draggable price tag from a WaterPriceBean in a bold bundled font. By default it is
 * centred vertically at the right edge of the parent. A click opens WaterPriceEditor on the same
 * bean, and checkoutMode leaves the colours unchanged.
 */
package com.norsalor.camera.watermask.view

import android.content.Context
import android.graphics.Typeface

import androidx.constraintlayout.widget.ConstraintLayout

import com.norsalor.camera.R
import com.norsalor.camera.watermask.bean.BaseWaterBean
import com.norsalor.camera.watermask.bean.WaterPriceBean

import kotlinx.android.synthetic.main.wm_price_icon_layout.view.*
import app.util.DisplayUtils
import app.watermask.edit.WaterPriceEditor

class WmPriceIconDV(context: Context, waterBean: BaseWaterBean) : DragView(context, waterBean) {


    override fun getLayoutId(): Int {
        return R.layout.wm_price_icon_layout
    }

    override fun getDefaultLocateImpl(rightToRight: Int): ConstraintLayout.LayoutParams {
        val lp = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
        // Top and bottom on the same target centre it vertically, and only the right side gets a
        // margin of 48 scaled units.
        lp.rightToRight = rightToRight
        lp.topToTop = rightToRight
        lp.bottomToBottom = rightToRight
        lp.rightMargin = DisplayUtils.scaleByDensity(48)
        return lp
    }

    override fun initView() {

        val bean = waterBean as WaterPriceBean
        val typeface = Typeface.createFromAsset(context?.assets, "fonts/Alibaba_PuHuiTi_Bold.otf")
        priceTv.typeface = typeface
        // The ¥ sign is prefixed to the price's string form, so a price of 25 shows as ¥25.
        priceTv.text = "¥${bean.price}"
    }



    override fun onClick() {
        super.onClick()
        WaterPriceEditor(context, waterBean).show2(iEditPopListener)
    }

    override fun checkoutMode(isNight: Boolean) {
    }
}
