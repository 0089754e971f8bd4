/*
 * Hosts a VIP logo watermark: a logo object built from the WaterVipLogoBean supplies the content,
 * which is placed in the frameLayout of this view's layout. initView hands the work to
 * selectVipLogoByBean. getDefaultLocateImpl puts the view at the bottom-right of the anchor id,
 * and a tap opens VipLogoEditPanel with iEditPopListener. Dark mode changes nothing.
 */
package com.norsalor.camera.watermask.view

import android.content.Context
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import app.util.DisplayUtils
import app.watermask.edit.VipLogoEditPanel
import com.norsalor.camera.R
import com.norsalor.camera.watermask.bean.BaseWaterBean
import com.norsalor.camera.watermask.bean.WaterVipLogoBean
import com.norsalor.camera.watermask.view.vipLogo.BaseVipLogoView
import com.norsalor.camera.watermask.view.vipLogo.VipLogoConfig1

/**
 * 会员水印。
 */
class WmVipLogoDV(
    context: Context,
    waterBean: BaseWaterBean
) : DragView(context, waterBean) {

    /**
     * Both are set in selectVipLogoByBean; because they are lateinit, reading them before that
     * call throws.
     */
    private lateinit var vipLogoBean: WaterVipLogoBean
    private lateinit var vipLogoView: BaseVipLogoView

    private fun selectVipLogoByBean() {
        vipLogoBean = waterBean as WaterVipLogoBean
        vipLogoView = if (vipLogoBean.type != 1) {
            VipLogoConfig1(context, vipLogoBean)
        } else {
            VipLogoConfig1(context, vipLogoBean)
        }
        // Clearing frameLayout first means a repeated call replaces the logo instead of adding a
        // second one.
        this@WmVipLogoDV.findViewById<FrameLayout>(R.id.frameLayout).removeAllViews()
        vipLogoView.initView()
        this@WmVipLogoDV.findViewById<FrameLayout>(R.id.frameLayout)
            .addView(vipLogoView.vipLogoView)
    }

    override fun getDefaultLocateImpl(bottomToBottom: Int): ConstraintLayout.LayoutParams {
        val params = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
        params.bottomToBottom = bottomToBottom
        // One id anchors both the bottom and the right edge.
        params.rightToRight = bottomToBottom
        // 默认在右下角，与底边和右边有一点距离。
        params.bottomMargin = DisplayUtils.scaleByDensity(15)
        params.rightMargin = DisplayUtils.scaleByDensity(15)
        return params
    }

    override fun initView() {
        selectVipLogoByBean()
    }

    override fun checkoutMode(isDarkMode: Boolean) {

    }

    override fun onClick() {
        super.onClick()
        VipLogoEditPanel(context, waterBean).show2(iEditPopListener)
    }

    override fun getLayoutId(): Int {
        return 2131493175
    }
}
