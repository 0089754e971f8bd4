/*
 * Renders a draggable watermark that shows a title and a description from a WaterGoodDesBean.
 * initView casts the shared bean, writes both texts, and styles them from the bean's optional
 * title and description configs. onClick opens GoodDesEditor on the same bean with the view's edit
 * listener. refresh copies the bean's current title and description back into the text views, so
 * it must only run after initView.
 */
package com.norsalor.camera.watermask.view

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.norsalor.camera.R
import com.norsalor.camera.watermask.bean.BaseWaterBean
import com.norsalor.camera.watermask.bean.WaterGoodDesBean

import app.util.DisplayUtils
import app.watermask.edit.GoodDesEditor

class WmGoodDesDV(context: Context, waterBean: BaseWaterBean) : DragView(context, waterBean) {

    /**
     * Set only by initView; reading it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var goodDesBean: WaterGoodDesBean

    // Falls back to the default typeface when no font path is given or the asset cannot be loaded
    private fun getTypeFace(fontPath: String?): Typeface {
        return if (fontPath.isNullOrEmpty()) {
            Typeface.DEFAULT
        } else {
            try {
                // createFromAsset throws when the asset is missing or unreadable, and the catch
                // turns that into the default typeface.
                Typeface.createFromAsset(context.assets, fontPath)
            } catch (e: Exception) {
                Typeface.DEFAULT
            }
        }
    }

    override fun getDefaultLocateImpl(id: Int): ConstraintLayout.LayoutParams {
        return ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            // Pinning bottom, left and right to the same parent id centres the view horizontally
            // at the bottom, 74dp up from the edge.
            bottomToBottom = id
            leftToLeft = id
            rightToRight = id
            bottomMargin = DisplayUtils.dpToPx(74f)
        }
    }

    override fun checkoutMode(select: Boolean) {

    }

    override fun getLayoutId(): Int {
        return 2131493183
    }

    override fun initView() {
        // Throws ClassCastException if the bean is not a WaterGoodDesBean.
        goodDesBean = waterBean as WaterGoodDesBean
        findViewById<TextView>(R.id.tv_title).text = goodDesBean.title
        findViewById<TextView>(R.id.tv_des).text = goodDesBean.des

        val titleConfig = goodDesBean.titleConfig
        // Without a title config, only the bundled bold font is applied, and size and colour stay
        // as the layout defines them.
        if (titleConfig == null){
            findViewById<TextView>(R.id.tv_title).typeface = Typeface.createFromAsset(context?.assets, "fonts/Alibaba_PuHuiTi_Bold.otf")
        } else{
            findViewById<TextView>(R.id.tv_title).typeface = getTypeFace(titleConfig.font)
            findViewById<TextView>(R.id.tv_title).setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleConfig.textSize)
            // textColor must be a string that Color.parseColor accepts, such as #RRGGBB, or this
            // throws IllegalArgumentException.
            findViewById<TextView>(R.id.tv_title).setTextColor(Color.parseColor(titleConfig.textColor))
        }


        val desConfig = goodDesBean.desConfig
        // A null description config leaves the description with its layout styling.
        desConfig?.let {
            findViewById<TextView>(R.id.tv_des).typeface = getTypeFace(it.font)
            findViewById<TextView>(R.id.tv_des).setTextSize(TypedValue.COMPLEX_UNIT_DIP, it.textSize)
            findViewById<TextView>(R.id.tv_des).setTextColor(Color.parseColor(it.textColor))
        }

    }

    override fun onClick() {
        super.onClick()
        GoodDesEditor(context, waterBean).show2(iEditPopListener)
    }


    fun refresh(){
        findViewById<TextView>(R.id.tv_title).text = goodDesBean.title
        findViewById<TextView>(R.id.tv_des).text = goodDesBean.des
    }
}
