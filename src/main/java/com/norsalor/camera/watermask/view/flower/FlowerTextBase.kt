/*
 * Serves as the base of the flower text stickers. initView inflates the layout from getLayoutId
 * without a parent, stores it in flowerRootView and immediately calls the overridable
 * changeContent with the bean's content. Subclasses override getLayoutId and usually extend
 * initView, calling super first so the root view exists before they style its children.
 */
package com.norsalor.camera.watermask.view.flower

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.norsalor.camera.R
import com.norsalor.camera.watermask.bean.WaterFlowerTextBean
import app.util.CommonUtils

open class FlowerTextBase(context: Context, bean: WaterFlowerTextBean) {
    /**
     * This is set only in initView, and reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var flowerRootView: View

    private val context: Context = context
    private val bean: WaterFlowerTextBean = bean

    open fun initView() {
        flowerRootView = LayoutInflater.from(context).inflate(getLayoutId(), null)
        // This calls the subclass override, so the text is set before the subclass's own font and
        // styling code runs.
        changeContent(bean.content)
    }

    open fun changeContent(content: String) {
        flowerRootView.findViewById<TextView>(R.id.flowerTv).text = content
    }

    /**
     * A null or empty path, or any load failure, yields Typeface.DEFAULT; http paths load from the
     * file CommonUtils.findFontPath returns.
     */
    fun getTypeFace(assetsPath: String?): Typeface {
        var typeface: Typeface
        try {
            if (assetsPath.isNullOrEmpty()) {
                typeface = Typeface.DEFAULT
            }else if (assetsPath.startsWith("http")) {
                typeface = Typeface.createFromFile(CommonUtils.findFontPath(assetsPath))
            } else {
                typeface = Typeface.createFromAsset(context.assets, assetsPath)
            }
        } catch (ex: Exception) {
            typeface = Typeface.DEFAULT
        }
        return typeface
    }


    open fun getLayoutId(): Int {
        return R.layout.waterfloer_text1
    }


}
