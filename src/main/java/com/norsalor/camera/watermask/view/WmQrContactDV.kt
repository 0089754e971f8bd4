/*
 * Shows a contact card with two icon-and-text rows and a QR image, placed across the bottom-left
 * of the frame. initView casts the bean into cuurBean, picks each row's icon by looking up its
 * title in WatermarkRegistry, and loads the QR path through Glide. onClick hands cuurBean to
 * QrContactEditor, so it depends on initView having set that lateinit field.
 */
package com.norsalor.camera.watermask.view

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.norsalor.camera.R
import com.norsalor.camera.watermask.bean.BaseWaterBean
import com.norsalor.camera.watermask.bean.WaterQrContactBean

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import app.util.DisplayUtils
import app.asset.WatermarkRegistry
import app.watermask.edit.QrContactEditor

class WmQrContactDV @JvmOverloads constructor(
  context: Context, waterBean: BaseWaterBean
) : DragView(context, waterBean) {

  /**
   * A title that is missing from the registry map falls back to ic_mask_loc, so an unknown type
   * still shows an icon.
   */
  private fun getIconFromType(typeName: String): Int {
    val iconResIds = WatermarkRegistry.iconResIds
    return if (iconResIds.containsKey(typeName)) iconResIds[typeName]!! else R.drawable.ic_mask_loc
  }

  lateinit var cuurBean: WaterQrContactBean
  
  override fun getDefaultLocateImpl(root: Int): ConstraintLayout.LayoutParams {
    return ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT).apply {

      leftToLeft = root
      bottomToBottom = root
      // The bottom margin is 24 and the left margin is 23, both scaled by density before use.
      bottomMargin = DisplayUtils.scaleByDensity(24)
      leftMargin = DisplayUtils.scaleByDensity(23)
    }
  }

  override fun initView() {
    cuurBean = waterBean as WaterQrContactBean
    val type1IV = findViewById<ImageView>(R.id.type1IV)
    type1IV.setImageResource(getIconFromType(cuurBean.type1Title))
    val type1TV = findViewById<TextView>(R.id.type1TV)
    type1TV.text = cuurBean.type1Info

    val type2IV = findViewById<ImageView>(R.id.type2IV)
    type2IV.setImageResource(getIconFromType(cuurBean.type2Title))
    val type2TV = findViewById<TextView>(R.id.type2TV)
    type2TV.text = cuurBean.type2Info


    val useQrIv = findViewById<ImageView>(R.id.useQrIv)
    // thumb_def shows while the image loads; the result is then cropped with a corner radius of 12
    // scaled by density, on all four corners, with zero margin.
    Glide.with(context)
      .load(cuurBean.qrPath)
      .placeholder(R.drawable.thumb_def)
      .apply(
        RequestOptions.bitmapTransform(
          RoundedCornersTransformation(
            DisplayUtils.scaleByDensity(12), 0, RoundedCornersTransformation.CornerType.ALL
          )
        )
      )
      .into(useQrIv)
  }

  override fun checkoutMode(isWhiteMode: Boolean) {

  }

  override fun getLayoutId(): Int {
    return R.layout.layout_qr_contact
  }

  override fun onClick() {
    super.onClick()
    val qrContactEditor = QrContactEditor(context, cuurBean)
    qrContactEditor.show2(iEditPopListener)
  }
}
