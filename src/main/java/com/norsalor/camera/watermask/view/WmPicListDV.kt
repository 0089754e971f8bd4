/*
 * Shows a draggable row of watermark pictures listed in a WaterPicListBean, centred near the
 * bottom of the parent, and opens WaterPicListEditor when clicked. Each time initView runs it
 * rebuilds the picture container from the bean's imgList. checkoutMode leaves the images as they
 * are.
 */
package com.norsalor.camera.watermask.view

import android.content.Context
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.norsalor.camera.R
import com.norsalor.camera.watermask.bean.BaseWaterBean
import com.norsalor.camera.watermask.bean.WaterPicListBean

import kotlinx.android.synthetic.main.wm_pic_list_layout.view.*
import app.util.CommonUtils
import app.util.DisplayUtils
import app.watermask.edit.WaterPicListEditor

class WmPicListDV(
    val mContext: Context,
        waterBean: BaseWaterBean
) : DragView(mContext, waterBean) {


    override fun getDefaultLocateImpl(bottomToBottom: Int): ConstraintLayout.LayoutParams {
        val lp = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams
                .WRAP_CONTENT)
        // Left and right constraints on the same target centre the row horizontally, 27 scaled
        // units above the bottom.
        lp.bottomToBottom = bottomToBottom
        lp.leftToLeft = bottomToBottom
        lp.rightToRight = bottomToBottom
        lp.bottomMargin = DisplayUtils.scaleByDensity(27)
        return lp
    }

    override fun checkoutMode(isNight: Boolean) {
    }


    private lateinit var myBean: WaterPicListBean

    override fun initView() {
        myBean = waterBean as WaterPicListBean
        // 渲染水印图片
        gl.removeAllViews()
        myBean.imgList?.forEach {
            val view = ImageView(context)
            // IMG_PRE is prefixed to each entry to form a drawable name, so "3" looks up
            // water_mark_pic_list_3; a null imgList adds nothing.
            view.setImageResource(CommonUtils.getDrawableResId(IMG_PRE + it))
            gl.addView(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onClick() {
        super.onClick()
        WaterPicListEditor(mContext, waterBean).show2(iEditPopListener)
    }

    override fun getLayoutId(): Int {
        return R.layout.wm_pic_list_layout
    }

    companion object {
        const val IMG_PRE = "water_mark_pic_list_"
        val IMG_SRC_LIST = arrayListOf(
            "1", "2", "3", "4", "5", "6", "7", "8"
        )
    }
}
