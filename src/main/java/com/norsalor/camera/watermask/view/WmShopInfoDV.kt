/*
 * Shows a shop-price watermark with up to three item rows, each holding a name, a current price
 * and a crossed-out original price. initView casts the bean to WaterShopBean, shows only as many
 * rows and dividers as the list has entries, then fills them in list order. checkoutMode only
 * restyles colours and icons, so it can run at any time without touching the row contents.
 * getDefaultLocateImpl pins the view to the container's top-right corner. A click opens
 * ShopInfoEditPop on the same bean and passes it the inherited iEditPopListener.
 */
package com.norsalor.camera.watermask.view

import com.ralnevia.base.kotlin_ext.setViewVisible
import android.content.Context
import android.graphics.Paint
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.util.DisplayUtils
import app.watermask.edit.ShopInfoEditPop
import com.norsalor.camera.R
import com.norsalor.camera.watermask.bean.BaseWaterBean
import com.norsalor.camera.watermask.bean.WaterShopBean
import com.norsalor.camera.watermask.bean.WaterShopInfo

class WmShopInfoDV : DragView {

    /**
     * Assigned only in initView; checkoutMode and onClick never read it, so they do not depend on
     * initView having run.
     */
    private lateinit var shopInfos: List<WaterShopInfo>

    override fun getLayoutId(): Int = R.layout.layout_watermask_shop

    constructor(context: Context, waterBean: BaseWaterBean) : super(context, waterBean)

    /**
     * Both branches restyle the same two dividers and three price icons, so a mode switch always
     * overwrites the previous mode's look.
     */
    override fun checkoutMode(isDark: Boolean) {
        if (isDark) {
            findViewById<TextView>(R.id.itemLine).setBackgroundResource(R.color.color_ff333333)
            findViewById<TextView>(R.id.itemLine2).setBackgroundResource(R.color.color_ff333333)
            findViewById<ImageView>(R.id.iv_money).setImageDrawable(resources.getDrawable(R.drawable.icon_water_shop_dqj))
            findViewById<ImageView>(R.id.iv_money2).setImageDrawable(resources.getDrawable(R.drawable.icon_water_shop_dqj))
            findViewById<ImageView>(R.id.iv_money3).setImageDrawable(resources.getDrawable(R.drawable.icon_water_shop_dqj))
        } else {
            findViewById<TextView>(R.id.itemLine).setBackgroundResource(R.color.color_ffddc8a1)
            findViewById<TextView>(R.id.itemLine2).setBackgroundResource(R.color.color_ffddc8a1)
            findViewById<ImageView>(R.id.iv_money).setImageDrawable(resources.getDrawable(R.drawable.icon_water_shop_qj))
            findViewById<ImageView>(R.id.iv_money2).setImageDrawable(resources.getDrawable(R.drawable.icon_water_shop_qj))
            findViewById<ImageView>(R.id.iv_money3).setImageDrawable(resources.getDrawable(R.drawable.icon_water_shop_qj))
        }
        // Each of the nine text views gets the same inherited colour value, whether or not its row
        // is currently visible.
        val resId = if (isDark) {
            darkModeColor
        } else {
            whiteModeColor
        }
        findViewById<TextView>(R.id.tvName).setTextColor(resId)
        findViewById<TextView>(R.id.tvPrice).setTextColor(resId)
        findViewById<TextView>(R.id.tvPriceDis).setTextColor(resId)
        findViewById<TextView>(R.id.tvName2).setTextColor(resId)
        findViewById<TextView>(R.id.tvPrice2).setTextColor(resId)
        findViewById<TextView>(R.id.tvPriceDis2).setTextColor(resId)
        findViewById<TextView>(R.id.tvName3).setTextColor(resId)
        findViewById<TextView>(R.id.tvPrice3).setTextColor(resId)
        findViewById<TextView>(R.id.tvPriceDis3).setTextColor(resId)
    }

    /**
     * With both sizes WRAP_CONTENT and only top and right constraints, the box grows left and down
     * from a point 20dp inside the right edge.
     */
    override fun getDefaultLocateImpl(containerId: Int): ConstraintLayout.LayoutParams {
        val layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.topToTop = containerId
        layoutParams.rightToRight = containerId
        layoutParams.rightMargin = DisplayUtils.dpToPx(20f)
        // The top offset uses scaleByDensity while the right offset uses dpToPx.
        layoutParams.topMargin = DisplayUtils.scaleByDensity(50)
        return layoutParams
    }

    override fun initView() {
        val priceDis: TextView = findViewById(R.id.tvPriceDis)
        // Assigning flags replaces the paint's whole flag set with the strike-through flag alone,
        // so the original price is drawn crossed out.
        priceDis.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        val priceDisTwo: TextView = findViewById(R.id.tvPriceDis2)
        priceDisTwo.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        val priceDisThree: TextView = findViewById(R.id.tvPriceDis3)
        priceDisThree.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG

        // Throws ClassCastException if this view was built with any other bean type.
        shopInfos = (waterBean as WaterShopBean).shopInfo
        // Only sizes 1 to 3 change visibility; an empty list or one with more than three entries
        // leaves the layout's default visibility untouched. For example, size 2 shows itemLine and
        // shopItem2 but hides itemLine2 and shopItem3.
        when(shopInfos.size){
            1 -> {
                findViewById<TextView>(R.id.itemLine).apply {
                    this.setViewVisible(false)
                }
                findViewById<TextView>(R.id.itemLine2).apply {
                    this.setViewVisible(false)
                }
                findViewById<ConstraintLayout>(R.id.shopItem2).apply {
                    this.setViewVisible(false)
                }
                findViewById<ConstraintLayout>(R.id.shopItem3).apply {
                    this.setViewVisible(false)
                }
            }
            2 -> {
                findViewById<TextView>(R.id.itemLine).apply {
                    this.setViewVisible(true)
                }
                findViewById<TextView>(R.id.itemLine2).apply {
                    this.setViewVisible(false)
                }
                findViewById<ConstraintLayout>(R.id.shopItem2).apply {
                    this.setViewVisible(true)
                }
                findViewById<ConstraintLayout>(R.id.shopItem3).apply {
                    this.setViewVisible(false)
                }
            }
            3 -> {
                findViewById<TextView>(R.id.itemLine).apply {
                    this.setViewVisible(true)
                }
                findViewById<TextView>(R.id.itemLine2).apply {
                    this.setViewVisible(true)
                }
                findViewById<ConstraintLayout>(R.id.shopItem2).apply {
                    this.setViewVisible(true)
                }
                findViewById<ConstraintLayout>(R.id.shopItem3).apply {
                    this.setViewVisible(true)
                }

            }
        }
        // Entries are mapped to slots by position, so list order is display order; entries from
        // index 3 onward have no slot and are skipped.
        shopInfos.forEachIndexed { index, waterShopInfo ->
            when(index){
                0 ->{
                    findViewById<TextView>(R.id.tvName).text = waterShopInfo.name
                    findViewById<TextView>(R.id.tvPrice).text = waterShopInfo.price
                    // Only the original price gets a currency sign prepended, e.g. underPrice 99
                    // becomes "¥99", while price is shown exactly as stored.
                    findViewById<TextView>(R.id.tvPriceDis).text = "¥${waterShopInfo.underPrice}"
                }
                1 ->{
                    findViewById<TextView>(R.id.tvName2).text = waterShopInfo.name
                    findViewById<TextView>(R.id.tvPrice2).text = waterShopInfo.price
                    findViewById<TextView>(R.id.tvPriceDis2).text = "¥${waterShopInfo.underPrice}"
                }
                2 ->{
                    findViewById<TextView>(R.id.tvName3).text = waterShopInfo.name
                    findViewById<TextView>(R.id.tvPrice3).text = waterShopInfo.price
                    findViewById<TextView>(R.id.tvPriceDis3).text = "¥${waterShopInfo.underPrice}"
                }
            }
        }
    }

    /**
     * The base click handling runs first, then the editor receives the view's own bean.
     */
    override fun onClick() {
        super.onClick()
        ShopInfoEditPop(context, waterBean).show2(iEditPopListener)
    }
}
