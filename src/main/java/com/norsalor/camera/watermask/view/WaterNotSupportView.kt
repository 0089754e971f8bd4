/*
 * A drag item that inflates a placeholder layout, sits at wrap-content size with no constraints by
 * default, needs no mode or view setup, and deletes itself when tapped.
 */
package com.norsalor.camera.watermask.view

import android.content.Context

import androidx.constraintlayout.widget.ConstraintLayout

import com.norsalor.camera.R
import com.norsalor.camera.watermask.bean.BaseWaterBean

class WaterNotSupportView(context: Context, baseWaterBean: BaseWaterBean) :
    DragView(context, baseWaterBean) {
    override fun getLayoutId(): Int {
        return R.layout.layout_water_nt_support
    }

    override fun getDefaultLocateImpl(anchorId: Int): ConstraintLayout.LayoutParams {
        return ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
    }

    override fun initView() {}
    override fun checkoutMode(mode: Boolean) {}

    constructor(context: Context) : this(context, BaseWaterBean(-1L, -1L))

    override fun onClick() {
        // super.onClick disables clicks first. removeCuurView then detaches the view, notifies the
        // callback and drops its bean from WaterManager.
        super.onClick()
        removeCuurView()
    }
}
