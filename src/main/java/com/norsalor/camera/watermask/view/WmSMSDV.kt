/*
 * Displays a message-style card with a title and a detail line, which can be edited through
 * SmsEditor and restyled for white or dark mode. Both placements use MATCH_CONSTRAINT width, so
 * the card stretches between the root's left and right edges. The centered placement also ties the
 * card's top and bottom to the root so it sits midway vertically. The default placement pins it
 * 20dp below the top.
 */
package com.norsalor.camera.watermask.view

import android.content.Context
import android.graphics.Color
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.norsalor.camera.R
import com.norsalor.camera.watermask.bean.BaseWaterBean
import com.norsalor.camera.watermask.bean.WaterSMSBean

import app.util.DisplayUtils
import app.watermask.edit.SmsEditor

class WmSMSDV @JvmOverloads constructor(context: Context, waterBean: BaseWaterBean) :
  DragView(context, waterBean) {

  override fun getCenterLocate(rootId: Int): ConstraintLayout.LayoutParams {
    return ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
      .apply {

        leftToLeft = rootId
        rightToRight = rootId

        topToTop = rootId
        bottomToBottom = rootId
      }
  }

  lateinit var cuurBean: WaterSMSBean
  
  override fun getDefaultLocateImpl(rootId: Int): ConstraintLayout.LayoutParams {
    return ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
      .apply {

        leftToLeft = rootId
        rightToRight = rootId

        topToTop = rootId
        topMargin =  DisplayUtils.dpToPx(20f)
      }
  }

  override fun getLayoutId(): Int {
    return R.layout.layout_sms
  }

  override fun initView() {
    cuurBean = waterBean as WaterSMSBean
    val textIconTv = findViewById<TextView>(R.id.smsTitleTV)
    textIconTv.text = cuurBean.title
    val textTv = findViewById<TextView>(R.id.smsInfoTV)
    textTv.text = cuurBean.detail
  }

  override fun onClick() {
    super.onClick()
    // The editor is built from waterBean, which is the same object that initView cast into
    // cuurBean.
    val editor = SmsEditor(context, waterBean)
    editor.show2(iEditPopListener)
  }

  override fun checkoutMode(isWhiteMode: Boolean) {
    // White mode uses the white background drawable and whiteModeColor for the title and body;
    // dark mode uses sms_bg and darkModeColor.
    findViewById<LinearLayout>(R.id.smsRoot).setBackgroundResource(if (isWhiteMode) R.drawable.sms_bg_white else R.drawable.sms_bg)
    val subColor = if (isWhiteMode) whiteModeColor else darkModeColor
    findViewById<TextView>(R.id.smsTitleTV).setTextColor(subColor)
    findViewById<TextView>(R.id.smsInfoTV).setTextColor(subColor)

    val sub1Color =
      if (isWhiteMode) Color.parseColor("#C1C1C1") else darkModeColor
    findViewById<TextView>(R.id.tv_title_messages).setTextColor(sub1Color)
    findViewById<TextView>(R.id.tv_title_now).setTextColor(sub1Color)
   }

  override fun overrideMeasure(): Boolean {
   // Unlike type 1 price views, this card never asks for the overridden measuring.
   return false
  }
}
