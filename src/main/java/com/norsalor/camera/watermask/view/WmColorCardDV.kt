/*
 * Hosts one of several colour-card layouts, chosen by the bean's type, and opens a colour editor
 * popup on click. getLayoutId stores the bean in cuurBean. initView then builds the matching
 * ColorCardView, binds its colours for paletteIndex and places it in the frame. changeColor
 * rebinds the colours later and works only after initView has run.
 */
package com.norsalor.camera.watermask.view

import android.content.Context
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.norsalor.camera.R
import com.norsalor.camera.watermask.bean.BaseWaterBean
import com.norsalor.camera.watermask.bean.WaterColorCardBean
import com.norsalor.camera.watermask.color.PopEditColorCard
import app.util.DisplayUtils
import app.watermask.colorcard.BlockColorCard3
import app.watermask.colorcard.BlockColorCard3Wide
import app.watermask.colorcard.BlockColorCard4
import app.watermask.colorcard.CircleColorCard3
import app.watermask.colorcard.CircleColorCard4
import app.watermask.colorcard.CircleColorCard4Wide
import app.watermask.colorcard.ColorCardView
import app.watermask.colorcard.PlainColorCard

class WmColorCardDV(context: Context, waterBean: BaseWaterBean) :
    DragView(context, waterBean) {
    lateinit var cuurBean: WaterColorCardBean
    private lateinit var nowColorCardView: ColorCardView

    private fun selectFlowerByBean() {
        // Types 1 to 7 pick a specific card; any other value falls back to the plain
        // ColorCardView.
        nowColorCardView = when (cuurBean.type) {

            1 -> {
                BlockColorCard3(context, cuurBean)
            }

            2 -> {
                PlainColorCard(context, cuurBean)

            }

            3 -> {
                CircleColorCard4(context, cuurBean)

            }

            4 -> {
                CircleColorCard3(context, cuurBean
                )
            }

            5 -> {
                BlockColorCard3Wide(context, cuurBean)
            }

            6 -> {
                BlockColorCard4(context, cuurBean)
            }

            7 -> {
                CircleColorCard4Wide(context, cuurBean)
            }
            else -> {
                ColorCardView(context,cuurBean)
            }
        }
        findViewById<FrameLayout>(R.id.frameLayout).apply {
            // Old children are removed first so a rebuild leaves only one card. The card is
            // inflated before its colours are bound, and bound before it is added to the frame.
            removeAllViews()
            nowColorCardView.inflateView()
            changeColor(cuurBean.paletteIndex)
            addView(nowColorCardView.getColorCardView())
        }
    }

    fun changeColor(index: Int){
       nowColorCardView.bindColors(index)
    }

    override fun getDefaultLocateImpl(oriPoint: Int): ConstraintLayout.LayoutParams {
        return ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            leftToLeft = oriPoint
            bottomToBottom = oriPoint
            // Offsets the view from the anchor's bottom-left corner by margins scaled from 17 and
            // 23.
            this.bottomMargin = DisplayUtils.scaleByDensity(17)
            this.leftMargin=DisplayUtils.scaleByDensity(23)
        }
    }

    override fun getLayoutId(): Int {
        // cuurBean is set here, not in initView; selectFlowerByBean and onClick read it, so they
        // depend on this having been called.
        cuurBean = waterBean as WaterColorCardBean
        return R.layout.wm_colorcard
    }

    override fun initView() {
        selectFlowerByBean()
    }

    override fun checkoutMode(isLight: Boolean) {
    }

    override fun onClick() {
        super.onClick()
        PopEditColorCard.show(
            context,
            cuurBean,
            iEditPopListener
        )
    }
}
