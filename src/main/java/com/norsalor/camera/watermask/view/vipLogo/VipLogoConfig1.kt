/*
 * Builds a logo variant by filling the base layout from a WaterVipLogoBean. initView inflates the
 * view first, then loads an optional top image with Glide and styles up to two text rows, each
 * with optional left and right images and a single-line TextView. The second row's container ll_2
 * is shown only when textConfig2 is non-null. The base changeContent1/2 can replace row text only
 * after initView has run.
 */
package com.norsalor.camera.watermask.view.vipLogo

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.InputFilter
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.util.DisplayUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.norsalor.camera.R
import com.norsalor.camera.watermask.bean.WaterVipLogoBean

class VipLogoConfig1(private val context: Context, private var bean: WaterVipLogoBean) :
    BaseVipLogoView(context, bean) {

    override fun initView() {
        // super.initView must come first because every findViewById below reads vipLogoView, which
        // is set only there.
        super.initView()
        //顶部Logo图
        bean.apply {
            imgTop?.let {
                // Target.SIZE_ORIGINAL makes Glide decode at the image's own size rather than the
                // ImageView's measured size.
                Glide.with(context).load(it).override(Target.SIZE_ORIGINAL)
                    .listener(object : RequestListener<Drawable?> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable?>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            // Returning false lets Glide's normal failure handling go on; the
                            // bottom margin is then never applied.
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable?,
                            model: Any?,
                            target: Target<Drawable?>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            // The margin change is posted to iv_top's queue, so it runs after this
                            // callback returns and after the drawable has been handed to the view.
                            vipLogoView.findViewById<ImageView>(R.id.iv_top).post(object :
                                Runnable {
                                override fun run() {
                                    // The cast assumes iv_top sits in a LinearLayout; any other
                                    // parent type throws ClassCastException.
                                    val layoutParams =
                                        vipLogoView.findViewById<ImageView>(R.id.iv_top).layoutParams as LinearLayout.LayoutParams
                                    layoutParams.setMargins(
                                        0,
                                        0,
                                        0,
                                        DisplayUtils.scaleByDensity(bean.marginBottom)
                                    )
                                    // Reassigning layoutParams triggers requestLayout; changing
                                    // the margins on the object alone would not relayout the view.
                                    vipLogoView.findViewById<ImageView>(R.id.iv_top).layoutParams =
                                        layoutParams
                                }
                            })
                            // Returning false leaves it to Glide to set the drawable into iv_top.
                            return false
                        }
                    })
                    .into(vipLogoView.findViewById(R.id.iv_top))
            }
            //第一行配置
            bean.textConfig1?.apply config1@{
                imgLeft?.let {
                    Glide.with(context).load(it).override(Target.SIZE_ORIGINAL)
                        .into(vipLogoView.findViewById(R.id.iv_left1))
                }
                imgRight?.let {
                    Glide.with(context).load(it).override(Target.SIZE_ORIGINAL)
                        .into(vipLogoView.findViewById(R.id.iv_right1))
                }
                vipLogoView.findViewById<TextView>(R.id.tv_1).apply {
                    // The config1 label is needed because TextView has its own textSize and
                    // padding properties, which the inner apply would resolve first. Dip units
                    // ignore the user's font scale, so textSize 14 stays 14 dp.
                    this.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this@config1.textSize.toFloat())
                    // parseColor throws IllegalArgumentException on a malformed string; "#FF0000"
                    // is accepted.
                    this.setTextColor(Color.parseColor(textColor))
                    this.setSingleLine()
                    this.setPadding(
                        DisplayUtils.scaleByDensity(this@config1.paddingLeft),
                        DisplayUtils.scaleByDensity(this@config1.paddingTop),
                        DisplayUtils.scaleByDensity(this@config1.paddingRight),
                        DisplayUtils.scaleByDensity(this@config1.paddingBottom)
                    )
                    // font is an asset path; null or empty keeps the default typeface.
                    typeface = getTypeFace(font)
                    this.text = content
                    // The filter is installed after the text is set, so the initial content is not
                    // cut. A later changeContent1 is truncated: with maxLength 5, "Premium"
                    // becomes "Premi".
                    filters = arrayOf(InputFilter.LengthFilter(maxLength))
                }
            }
            //第二行配置
            bean.textConfig2?.apply config2@{
                // This is the only place ll_2 is made visible; without textConfig2 it keeps the
                // visibility the layout gives it.
                vipLogoView.findViewById<LinearLayout>(R.id.ll_2).visibility = View.VISIBLE
                imgLeft?.let {
                    Glide.with(context).load(it).override(Target.SIZE_ORIGINAL)
                        .into(vipLogoView.findViewById(R.id.iv_left2))
                }
                imgRight?.let {
                    Glide.with(context).load(it).override(Target.SIZE_ORIGINAL)
                        .into(vipLogoView.findViewById(R.id.iv_right2))
                }
                vipLogoView.findViewById<TextView>(R.id.tv_2).apply {
                    this.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this@config2.textSize.toFloat())
                    this.setTextColor(Color.parseColor(textColor))
                    this.setSingleLine()
                    this.setPadding(
                        DisplayUtils.scaleByDensity(this@config2.paddingLeft),
                        DisplayUtils.scaleByDensity(this@config2.paddingTop),
                        DisplayUtils.scaleByDensity(this@config2.paddingRight),
                        DisplayUtils.scaleByDensity(this@config2.paddingBottom)
                    )
                    // Unlike row one, this also caps the view's width at maxLength ems, in
                    // addition to the character limit.
                    setMaxEms(maxLength)
                    typeface = getTypeFace(font)
                    this.text = content
                    // As in row one, only text set after this line is truncated to maxLength.
                    filters = arrayOf(InputFilter.LengthFilter(maxLength))
                }
            }
        }
    }

}
