/*
 * Shows the content in an asset font, and overrides content filling so that texts of 20 or more
 * characters get a smaller size.
 */
package com.norsalor.camera.watermask.view.flower

import android.content.Context
import android.util.TypedValue
import android.widget.TextView
import com.norsalor.camera.R
import com.norsalor.camera.watermask.bean.WaterFlowerTextBean

class FlowerText5(
    context: Context, bean: WaterFlowerTextBean
) : FlowerTextBase(context, bean) {

    override fun initView() {
        super.initView()
        val ty = getTypeFace("fonts/yao_soft_pen_handwriting.ttf");
        flowerRootView.findViewById<TextView>(R.id.flowerTv).setTypeface(ty)
    }

    override fun getLayoutId(): Int {
        return R.layout.waterfloer_text5
    }

    override fun changeContent(content: String) {
        // Sizes are in dp. A 19-character text keeps size 18, while a 20-character text drops to
        // 13.
        var size = 18f
        if (content.length >= 20) {
            size = 13f
        }
        flowerRootView.findViewById<TextView>(R.id.flowerTv).setTextSize(TypedValue.COMPLEX_UNIT_DIP,size)
        flowerRootView.findViewById<TextView>(R.id.flowerTv).text = content
    }
}
