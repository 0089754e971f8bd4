/*
 * A draggable watermark view that shows styled "flower" text, built from a WaterFlowerTextBean
 * whose type picks the renderer class. getLayoutId stores the cast bean in cuurBean, and initView
 * depends on that, because it picks, sets up and attaches the renderer into the layout's
 * frameLayout based on that bean. A click opens PopEditFlowerText. Choosing a new item there swaps
 * the bean, rebuilds the renderer and pushes the result to WaterManager, while deleting removes
 * this view.
 */
package com.norsalor.camera.watermask.view

import com.ralnevia.base.kotlin_ext.setClickEnabled
import android.content.Context
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.norsalor.camera.R
import com.norsalor.camera.watermask.bean.BaseWaterBean
import com.norsalor.camera.watermask.bean.WaterFlowerTextBean
import com.norsalor.camera.watermask.pops.PopEditFlowerText
import com.norsalor.camera.watermask.view.flower.*
import app.settings.WaterManager
import watermask.flower.FlowerTextBase2

class WmFlowerTextDV(context: Context, waterBean: BaseWaterBean) : DragView(context, waterBean) {
    /**
     * The active renderer. It is replaced on each rebuild, and because it is lateinit, calling
     * changeContent before initView throws.
     */
    private lateinit var nowFlowerTextView: FlowerTextBase
    /**
     * Set in getLayoutId and replaced whenever a new item is picked in the edit popup.
     */
    lateinit var cuurBean: WaterFlowerTextBean

    override fun getDefaultLocateImpl(id: Int): ConstraintLayout.LayoutParams {
        return getCenterLocate(id)
    }

    override fun getLayoutId(): Int {
        // Throws ClassCastException if the bean is not a WaterFlowerTextBean. Setting the field
        // here is what lets initView read it later.
        cuurBean = waterBean as WaterFlowerTextBean
        return 2131493175
    }

    override fun initView() {
        selectFlowerByBean()
    }

    private fun selectFlowerByBean() {
        // Types -3 to -1 map to the Config classes and 1 to 40 to the matching FlowerText class.
        // Any other value, such as 0 or 41, falls back to FlowerText15.
        nowFlowerTextView = when (cuurBean.type) {
            -3 -> FlowerTextConfig3(context, cuurBean)
            -2 -> FlowerTextConfig2(context, cuurBean)
            -1 -> FlowerTextConfig1(context, cuurBean)
            1 -> FlowerText1(context, cuurBean)
            2 -> FlowerText2(context, cuurBean)
            3 -> FlowerText3(context, cuurBean)
            4 -> FlowerText4(context, cuurBean)
            5 -> FlowerText5(context, cuurBean)
            6 -> FlowerText6(context, cuurBean)
            7 -> FlowerText7(context, cuurBean)
            8 -> FlowerText8(context, cuurBean)
            9 -> FlowerText9(context, cuurBean)
            10 -> FlowerText10(context, cuurBean)
            11 -> FlowerText11(context, cuurBean)
            12 -> FlowerText12(context, cuurBean)
            13 -> FlowerText13(context, cuurBean)
            14 -> FlowerText14(context, cuurBean)
            15 -> FlowerText15(context, cuurBean)
            16 -> FlowerText16(context, cuurBean)
            17 -> FlowerText17(context, cuurBean)
            18 -> FlowerText18(context, cuurBean)
            19 -> FlowerText19(context, cuurBean)
            20 -> FlowerText20(context, cuurBean)
            21 -> FlowerText21(context, cuurBean)
            22 -> FlowerText22(context, cuurBean)
            23 -> FlowerText23(context, cuurBean)
            24 -> FlowerText24(context, cuurBean)
            25 -> FlowerText25(context, cuurBean)
            26 -> FlowerText26(context, cuurBean)
            27 -> FlowerText27(context, cuurBean)
            28 -> FlowerText28(context, cuurBean)
            29 -> FlowerText29(context, cuurBean)
            30 -> FlowerText30(context, cuurBean)
            31 -> FlowerText31(context, cuurBean)
            32 -> FlowerText32(context, cuurBean)
            33 -> FlowerText33(context, cuurBean)
            34 -> FlowerText34(context, cuurBean)
            35 -> FlowerText35(context, cuurBean)
            36 -> FlowerText36(context, cuurBean)
            37 -> FlowerText37(context, cuurBean)
            38 -> FlowerText38(context, cuurBean)
            39 -> FlowerText39(context, cuurBean)
            40 -> FlowerText40(context, cuurBean)
            else -> FlowerText15(context, cuurBean)
        }


        // Clearing the frame first means a rebuild after a new selection leaves only the new
        // renderer's root view.
        findViewById<FrameLayout>(R.id.frameLayout).removeAllViews()

        // The renderer is set up and given its text before its root view is attached.
        nowFlowerTextView.initView()
        changeContent(cuurBean.content)
        findViewById<FrameLayout>(R.id.frameLayout).addView(nowFlowerTextView.flowerRootView)
    }


    /**
     * Wrap-content params tied on all four sides to the view with the given id, which centres the
     * child on that view.
     */
    fun getCenterConstraintLayoutParams(id: Int): ConstraintLayout.LayoutParams {
        val lp = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
        lp.leftToLeft = id
        lp.rightToRight = id
        lp.topToTop = id
        lp.bottomToBottom = id
        return lp
    }

    override fun onClick() {
        super.onClick()

        PopEditFlowerText.show(context, cuurBean, object : FlowerTextBase2() {
            override fun deleFlower() {
                super.deleFlower()
                // Deleting from the popup takes this watermark off the screen.
                removeCuurView()
            }

            override fun selView(flowerItem: WaterFlowerTextBean) {
                super.selView(flowerItem)
                // Clicks are turned back on before the view is rebuilt for the new bean.
                this@WmFlowerTextDV.setClickEnabled(true)
                cuurBean = flowerItem
                initView()
                // The rebuilt bean is saved through WaterManager only after the view shows it.
                WaterManager.updateWater(cuurBean.toWater())
            }
        })
    }

    /**
     * Switching mode makes no change to this view.
     */
    override fun checkoutMode(mode: Boolean) {
    }


    /**
     * Forwards the text to the current renderer, so it needs initView to have run first.
     */
    fun changeContent(content: String) {
        nowFlowerTextView.changeContent(content)
    }


}
