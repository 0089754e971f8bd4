/*
 * Defines a draggable watermark built from the layout_watermark_view layout, with wrap-content
 * size placed 10dp from the left and 180dp from the top. checkoutMode switches its look between
 * two schemes. A dark setting gives a gray stamp background with white text, and a light setting
 * gives a black stamp background with #333333 text. Both set the same image.
 */
package com.norsalor.camera.watermask.view

import android.content.Context
import android.graphics.Color
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.norsalor.camera.R
import app.util.DisplayUtils
import com.norsalor.camera.view.CircleImageView
import com.norsalor.camera.watermask.bean.BaseWaterBean

class WaterMarkLogoView : DragView {
    constructor(context: Context, waterBean: BaseWaterBean) : super(context, waterBean) {}

    override fun getLayoutId(): Int {
        return R.layout.layout_watermark_view
    }

    /**
     * Margins are converted from dp with DisplayUtils.dpToPx, so the starting offset scales with
     * screen density.
     */
    override fun setDefaultParam(): RelativeLayout.LayoutParams {
        val param = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        param.leftMargin = DisplayUtils.dpToPx(10f)
        param.topMargin = DisplayUtils.dpToPx(180f)
        return param
    }

    override fun initView() {

    }

    /**
     * Every id looked up here must exist in this view's hierarchy. Otherwise findViewById returns
     * null and the following call fails.
     */
    override fun checkoutMode(dark: Boolean) {
        val layout = findViewById<ConstraintLayout>(R.id.contentLayout)
        layout.setBackgroundResource(if (dark) R.drawable.stamp_gray else R.drawable.stamp_black)
        // The same dark/light colour choice is applied to all four owner and address text views.
        findViewById<TextView>(R.id.tvOwner).setTextColor(
            if (dark) Color.parseColor("#ffffff") else Color.parseColor(
                "#333333"
            )
        )
        findViewById<TextView>(R.id.tvOwnerStr).setTextColor(
            if (dark) Color.parseColor("#ffffff") else Color.parseColor(
                "#333333"
            )
        )
        findViewById<TextView>(R.id.tvAddress).setTextColor(
            if (dark) Color.parseColor("#ffffff") else Color.parseColor(
                "#333333"
            )
        )
        findViewById<TextView>(R.id.tvAddressStr).setTextColor(
            if (dark) Color.parseColor("#ffffff") else Color.parseColor(
                "#333333"
            )
        )
        val image = findViewById<CircleImageView>(R.id.ivImage)
        // The image resource is the same for both modes.
        image.setImageResource(R.drawable.watermark_item_img)
    }
}
