/*
 * Renders a three-line price watermark with top, center and bottom text. The bean's type decides
 * the layout, fonts, placement and measuring. getLayoutId and initView each cast the bean into
 * priceBean, and getDefaultLocateImpl and overrideMeasure read that lateinit field, so they work
 * only after one of those two has run. Type 1 has its own layout and sits in the bottom-right
 * corner, type 2 spans the bottom edge, and any other type spans the width with no anchoring
 * constraints. Tapping opens an editor on the same bean.
 */
package com.norsalor.camera.watermask.view

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.norsalor.camera.R
import com.norsalor.camera.watermask.bean.BaseWaterBean
import com.norsalor.camera.watermask.bean.WaterPriceThreeBean

import app.util.DisplayUtils
import app.watermask.edit.WaterPriceThreeEditor

class WmPriceThree @JvmOverloads constructor(context: Context, waterBean: BaseWaterBean) :
  DragView(context, waterBean) {

  /**
   * Same object as waterBean, cast to the price type; it is assigned in both getLayoutId and
   * initView.
   */
  private lateinit var priceBean: WaterPriceThreeBean

  override fun getDefaultLocateImpl(root: Int): ConstraintLayout.LayoutParams {
    return when (priceBean.type) {
      1 -> {
        ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT).apply {
          bottomToBottom = root
          rightToRight = root
          // Both margins are 10 scaled by DisplayUtils.scaleByDensity, so the gap from the corner
          // grows with screen density.
          rightMargin = DisplayUtils.scaleByDensity(10)
          bottomMargin = DisplayUtils.scaleByDensity(10)
        }
      }

      2 -> {
        ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT).apply {
          bottomToBottom = root
          leftToLeft = root
        }
      }
      else -> {
        // No constraint is set here, so these params give the view no anchoring.
        ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
      }
    }
  }

  override fun getLayoutId(): Int {
    // Assigned here because the layout choice needs the type: type 1 gets style1 and every other
    // type shares the plain layout.
    priceBean = waterBean as WaterPriceThreeBean
    return if (priceBean.type == 1) {
      R.layout.layout_price_three_style1
    } else R.layout.layout_price_three_style
  }

  override fun checkoutMode(isWhiteMode: Boolean) {

  }

  override fun initView() {
    priceBean = waterBean as WaterPriceThreeBean
    when (priceBean.type) {
      1 -> {
        val fontTop: Typeface =
          Typeface.createFromAsset(context.assets, "fonts/Alibaba_PuHuiTi_Medium.otf")

        // Top and center use the medium font asset and bottom uses the heavy one; each
        // createFromAsset call loads the file again.
        findViewById<TextView>(R.id.tv_top).typeface = fontTop
        findViewById<TextView>(R.id.tv_center).typeface = fontTop
        val fontBottom: Typeface =
          Typeface.createFromAsset(context.assets, "fonts/Alibaba_PuHuiTi_Heavy.otf")
        findViewById<TextView>(R.id.tv_bottom).typeface = fontBottom

        findViewById<TextView>(R.id.tv_top).text = priceBean.top
        findViewById<TextView>(R.id.tv_center).text = priceBean.center
        findViewById<TextView>(R.id.tv_bottom).text = priceBean.bottom
      }

      2 -> {
        val fontBottom: Typeface =
          Typeface.createFromAsset(context.assets, "fonts/SourceHanSerifCN_Heavy.otf")


        findViewById<TextView>(R.id.tv_top).typeface = fontBottom
        findViewById<TextView>(R.id.tv_center).typeface = fontBottom
        findViewById<TextView>(R.id.tv_bottom).typeface = fontBottom

        findViewById<TextView>(R.id.tv_top).text = priceBean.top
        findViewById<TextView>(R.id.tv_center).text = priceBean.center
        findViewById<TextView>(R.id.tv_bottom).text = priceBean.bottom
        // Longer bottom text gets a smaller size
        if (priceBean.bottom.length > 4) {
          // For example, a bottom text of "12.99" has length 5 and gets 20dip, while "9.9" has
          // length 3 and gets 28dip.
          findViewById<TextView>(R.id.tv_bottom).setTextSize(
            TypedValue.COMPLEX_UNIT_DIP, 20f
          )
        } else {
          findViewById<TextView>(R.id.tv_bottom).setTextSize(
            TypedValue.COMPLEX_UNIT_DIP, 28f
          )
        }
      }

      else -> {
        // Other types keep whatever fonts the layout defines and only receive their text.
        findViewById<TextView>(R.id.tv_top).text = priceBean.top
        findViewById<TextView>(R.id.tv_center).text = priceBean.center
        findViewById<TextView>(R.id.tv_bottom).text = priceBean.bottom
      }
    }

  }

  override fun onClick() {
    super.onClick()
    // The editor gets the same bean, and the listener is the iEditPopListener inherited from
    // DragView.
    val editor = WaterPriceThreeEditor(context, waterBean)
    editor.show2(iEditPopListener)
  }

  override fun overrideMeasure(): Boolean {
    // Only type 1 returns true, which matches its wrap-content params and separate layout.
    return priceBean.type == 1
  }
}
