/*
 * Renders a draggable watermark with a model's height, weight and size from a WaterModelInfoBean.
 * initView labels height in cm and weight in kg and shows the size in a heavy serif font. onClick
 * opens ModelInfoEditor on the same bean with the view's edit listener.
 */
package com.norsalor.camera.watermask.view

import android.content.Context
import android.graphics.Typeface
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.norsalor.camera.R
import com.norsalor.camera.watermask.bean.BaseWaterBean
import com.norsalor.camera.watermask.bean.WaterModelInfoBean

import app.util.DisplayUtils
import app.watermask.edit.ModelInfoEditor

/**
 *  模特信息，身高，体重等
 */
class WmModelInfoView(context: Context, waterBean: BaseWaterBean) : DragView(context, waterBean) {
    override fun getDefaultLocateImpl(id: Int): ConstraintLayout.LayoutParams {

        return ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            leftMargin = DisplayUtils.dpToPx(20f)

            // Only group ids 0 and 1 get constraints, which pin the view to the bottom-left with
            // 20dp margins. Any other group id leaves just the left margin and no anchors.
            when (waterBean.groupId.toInt()) {
                0, 1 -> {
                    leftToLeft = id
                    bottomToBottom = id
                    bottomMargin = DisplayUtils.dpToPx(20f)
                }
            }
        }
    }

    override fun checkoutMode(select: Boolean) {
    }


    override fun getLayoutId(): Int {
        return 2131493186
    }

    override fun initView() {
        findViewById<TextView>(R.id.sizeTv).typeface =
            Typeface.createFromAsset(context?.assets, "fonts/SourceHanSerifCN_Heavy.otf")

        // Throws ClassCastException if the bean is not a WaterModelInfoBean. The size is shown via
        // toString, so it need not be a string.
        val modelInfoBean = waterBean as WaterModelInfoBean
        findViewById<TextView>(R.id.heightTipTv).text = "身高 ${modelInfoBean.height} cm"
        findViewById<TextView>(R.id.weightTipTv).text = "体重 ${modelInfoBean.weight} kg"
        findViewById<TextView>(R.id.sizeTv).text = modelInfoBean.size.toString()
    }


    override fun onClick() {
        super.onClick()
        ModelInfoEditor(context, waterBean).show2(iEditPopListener)
    }
}
