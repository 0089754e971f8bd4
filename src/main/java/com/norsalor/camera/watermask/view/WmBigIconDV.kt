/*
 * Shows a watermark of a round image and a description over a background that spans the screen
 * width, pinned to the bottom-left of its anchor. initView fills it from a WaterBigIconBean and
 * sends taps on its three child views to an editor popup. checkoutMode recolours the background
 * and text for light or dark mode, depending on the bean's type.
 */
package com.norsalor.camera.watermask.view

import com.ralnevia.base.kotlin_ext.setClickEnabled
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.norsalor.camera.App
import com.norsalor.camera.R
import com.norsalor.camera.view.CircleImageView
import com.norsalor.camera.watermask.bean.BaseWaterBean
import com.norsalor.camera.watermask.bean.WaterBigIconBean
import app.watermask.edit.BigIconEditor

class WmBigIconDV(context: Context, waterBean: BaseWaterBean) : DragView(context, waterBean) {
    companion object {
        /**
         * These are matched against the bean's type; type 2 also gets the handwriting font in
         * initView.
         */
        const val BIG_TYPE1 = 1
        const val BIG_TYPE2 = 2
    }

    override fun getDefaultLocateImpl(oriPoint: Int): ConstraintLayout.LayoutParams {
        return ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
            .apply {
                leftToLeft = oriPoint
                bottomToBottom = oriPoint
            }
    }

    override fun getLayoutId(): Int {
        return R.layout.wm_bigicon_cons
    }

    init {
        // The view starts disabled; the child click listeners set in initView open the editor
        // instead.
        this.isEnabled = false
    }

    /**
     * Calls the base onClick, not this class's override, so setClickEnabled is skipped on this
     * path.
     */
    private fun onClickText() {
        super.onClick()
        val editor = BigIconEditor(context, waterBean)
        editor.show2(iEditPopListener)
    }

    override fun onClick() {
        super.onClick()
        this.setClickEnabled(true)
    }

    override fun initView() {
        (waterBean as WaterBigIconBean).apply {
            findViewById<TextView>(R.id.tvDesc).apply {
                text = desc
            }
            val requestBuilder = Glide.with(context)
                .load(imagePath)
                .placeholder(R.drawable.waterdp_default_head)
            requestBuilder.into(findViewById<CircleImageView>(R.id.ivImage))

            // Other types keep the layout's typeface.
            if (type == BIG_TYPE2){
                val font=Typeface.createFromAsset(context?.assets, "fonts/yao_soft_pen_handwriting.ttf")
                findViewById<TextView>(R.id.tvDesc).apply {
                   typeface=font
                }
            }
            // Taps on the background, the text or the image all lead to the same editor.
            findViewById<ImageView>(R.id.bgTv).setOnClickListener {
                onClickText()
            }
            findViewById<TextView>(R.id.tvDesc).setOnClickListener {
                onClickText()
            }
            findViewById<CircleImageView>(R.id.ivImage).setOnClickListener {
                onClickText()
            }

            // The params are assigned back so the new width takes effect through a fresh layout.
            findViewById<ConstraintLayout>(R.id.big_img_bg).apply {
                val params=layoutParams
                params.width= App.getScreenWidth()
                layoutParams=params
            }
        }
    }

    override fun checkoutMode(isLight: Boolean) {
        (waterBean as WaterBigIconBean).apply {
            // Type 1 follows isLight: light gets darkModeColor text and dark gets white. Type 2
            // keeps one background and darkModeColor in both modes, and other types are left
            // unchanged.
            when (type) {
                BIG_TYPE1 -> {
                    findViewById<ImageView>(R.id.bgTv).setBackgroundResource(
                        if (isLight) 2131099929 else 2131099698
                    )
                    findViewById<TextView>(R.id.tvDesc).setTextColor(if (isLight) darkModeColor else Color.WHITE)
                }
                BIG_TYPE2 -> {
                    findViewById<ImageView>(R.id.bgTv).setBackgroundResource(2131099934)
                    findViewById<TextView>(R.id.tvDesc).setTextColor(darkModeColor)
                }
            }
        }
    }
}
