/*
 * Writes the content three times into views inside flower7Cons: a CustomBgTextView and two
 * TextViews, which share one asset font and the same line-broken string. changeContent breaks the
 * text into rows of 18 characters, puts trailing spaces after each row, and keeps at most 60
 * characters.
 */
package com.norsalor.camera.watermask.view.flower

import android.content.Context
import android.view.View
import android.widget.TextView
import com.norsalor.camera.R
import com.norsalor.camera.watermask.bean.WaterFlowerTextBean
import com.norsalor.camera.watermask.view.CustomBgTextView

class FlowerText7(
    context: Context, bean: WaterFlowerTextBean
) : FlowerTextBase(context, bean) {

    override fun initView() {
        super.initView()
        val fontFace = getTypeFace("fonts/Alibaba_PuHuiTi_Medium.otf");
        flowerRootView.findViewById<View>(R.id.flower7Cons).findViewById<CustomBgTextView>(R.id.bgTV).setTypeface(fontFace)

        flowerRootView.findViewById<View>(R.id.flower7Cons).findViewById<TextView>(R.id.inputTv).setTypeface(fontFace)

        flowerRootView.findViewById<View>(R.id.flower7Cons).findViewById<TextView>(R.id.inputTvBg).setTypeface(fontFace)

        // The text is already set at this point, because super.initView() called changeContent
        // before the fonts and this mode were applied.
        flowerRootView.findViewById<View>(R.id.flower7Cons).findViewById<CustomBgTextView>(R.id.bgTV).setMode(CustomBgTextView.MODE_WARP_TOP)
    }

    override fun getLayoutId(): Int {
        return R.layout.waterfloer_text7
    }

    override fun changeContent(content: String) {
        var str = ""
        // Text under 18 characters stays on one row, and 18 to 36 characters give two rows split
        // at index 18. Longer text gets three rows with the third ending at index 60, so a
        // 70-character text loses its last 10 characters.
        if(content.length < 18 ){
            str = "$content  "
        }else if(content.length <= 36){
            str = "${content.subSequence(0, 18).toString()}  \n${content.subSequence(18, content.length).toString()}  "
        }else {
            var len = 60
            if (content.length < 60) {
                len = content.length
            }
            str = "${content.subSequence(0, 18).toString()}   \n${content.subSequence(18, 36).toString()}  \n${content.subSequence(36, len).toString()}  "

        }
        flowerRootView.findViewById<View>(R.id.flower7Cons).findViewById<CustomBgTextView>(R.id.bgTV).text = str
        flowerRootView.findViewById<View>(R.id.flower7Cons).findViewById<TextView>(R.id.inputTv).text = str
        flowerRootView.findViewById<View>(R.id.flower7Cons).findViewById<TextView>(R.id.inputTvBg).text = str

    }
}
