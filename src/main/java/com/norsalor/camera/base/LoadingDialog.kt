/*
 * Centered popup showing a loading hint; the hint is stored so setText works before or after the
 * view exists.
 */
package com.norsalor.camera.base

import android.content.Context
import android.widget.TextView
import com.norsalor.camera.R
import com.lxj.xpopup.core.CenterPopupView

class LoadingDialog(context: Context,text:String) : CenterPopupView(context) {

    /** 加载时显示的提示文字*/
    private var hintText:String = text

    fun setText(text:String) {
        hintText = text
        // Before onCreate the view is not yet built, so the stored text is applied there instead.
        if (isCreated) {
            findViewById<TextView>(R.id.tv_hint).text = text
        }
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.tv_hint).text = hintText
    }

    override fun getImplLayoutId(): Int {
        return R.layout.view_loading
    }
}
