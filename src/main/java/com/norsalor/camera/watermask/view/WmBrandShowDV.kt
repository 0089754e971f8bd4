/*
 * Shows a brand watermark of two titled rows, each an icon and an info text, plus a QR image,
 * pinned with a margin to the bottom-left of its anchor. initView stores the bean in cuurBean,
 * picks the row backgrounds by bgType, maps each title to an icon and loads the QR code. onClick
 * reopens the bean in BrandShowEditor, so it relies on initView having set cuurBean.
 */
package com.norsalor.camera.watermask.view

import android.annotation.SuppressLint
import android.content.Context
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.norsalor.camera.R
import com.norsalor.camera.watermask.bean.BaseWaterBean
import com.norsalor.camera.watermask.bean.WaterBrandShowBean
import app.watermask.edit.BrandShowEditor
import app.asset.WatermarkRegistry
import app.util.DisplayUtils
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class WmBrandShowDV(context: Context, waterBean: BaseWaterBean) :
    DragView(context, waterBean) {
    /**
     * This is lateinit, so reading it before initView assigns it throws.
     */
    lateinit var cuurBean :WaterBrandShowBean

    override fun getLayoutId(): Int {
          return R.layout.wm_brand_show
    }

    override fun getDefaultLocateImpl(oriPoint: Int): ConstraintLayout.LayoutParams {
        return ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            leftToLeft = oriPoint
            bottomToBottom = oriPoint
            this.bottomMargin=DisplayUtils.scaleByDensity(12)
            this.leftMargin=DisplayUtils.scaleByDensity(12)

        }
    }
    @SuppressLint("UseCompatLoadingForDrawables")
    override fun initView() {
        cuurBean = waterBean as WaterBrandShowBean
        findViewById<LinearLayout>(R.id.ll_title1).apply {
            // bgType 1 gives the light background and 2 the dark one; any other value keeps what
            // the layout defines. Both rows follow the same rule.
            when(cuurBean.bgType) {
                1 -> background =
                    context.getDrawable(R.drawable.big_icon_bg_light)
                2 -> background =
                    context.getDrawable(R.drawable.big_icon_bg)
            }
        }

        findViewById<LinearLayout>(R.id.ll_title2).apply {
            when(cuurBean.bgType) {
                1 -> background =
                    context.getDrawable(R.drawable.big_icon_bg_light)
                2 -> background =
                    context.getDrawable(R.drawable.big_icon_bg)
            }
        }

        findViewById<ImageView>(R.id.type1IV).apply {
            setImageResource(getIconFromType(cuurBean.type1Title))
        }

        findViewById<TextView>(R.id.type1TV).apply {
            text = cuurBean.type1Info
        }

        findViewById<ImageView>(R.id.type2IV).apply {
            setImageResource(getIconFromType(cuurBean.type2Title))
        }

        findViewById<TextView>(R.id.type2TV).apply {
            text = cuurBean.type2Info
        }
        var target = findViewById<ImageView>(R.id.useQrIv)
        // Corners are rounded with a radius scaled from 12 and no margin, and the placeholder
        // shows while qrPath loads.
        Glide.with(context)
            .load(cuurBean.qrPath)
            .placeholder(R.drawable.img_error)
            .apply(RequestOptions.bitmapTransform(RoundedCornersTransformation(DisplayUtils.scaleByDensity(12), 0, RoundedCornersTransformation.CornerType.ALL)))
            .into(target)
    }

    /**
     * Looks the title up in WatermarkRegistry.iconResIds; a title with no entry gets bs_default,
     * so an unknown title still shows an icon.
     */
    private fun getIconFromType(type:String):Int{
        if (WatermarkRegistry.iconResIds.containsKey(type)) {
            return WatermarkRegistry.iconResIds[type]!!
        }
        return R.drawable.bs_default
    }

    /**
     * Nothing here depends on light or dark mode, so the switch is ignored.
     */
    override fun checkoutMode(isLight: Boolean) {}

    override fun onClick() {
        super.onClick()
        BrandShowEditor(
            context,
            cuurBean,
        ).show2(iEditPopListener)
    }
}
