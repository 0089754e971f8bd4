/*
 * Wraps one inflated watermark logo view. initView inflates the layout from getLayoutId into
 * vipLogoView, and changeContent1/2 write into its two TextViews, so initView must run before
 * either of them or any read of vipLogoView, or the lateinit access throws.
 */
package com.norsalor.camera.watermask.view.vipLogo

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.norsalor.camera.R
import com.norsalor.camera.watermask.bean.WaterVipLogoBean

open class BaseVipLogoView(private val context: Context, private val bean: WaterVipLogoBean) {

    lateinit var vipLogoView: View

    fun getTypeFace(path: String?): Typeface {
        // A null or empty path, or any exception from createFromAsset such as a missing asset,
        // yields Typeface.DEFAULT instead of throwing.
        return if (path.isNullOrEmpty()) Typeface.DEFAULT else try {
            Typeface.createFromAsset(context.assets, path)
        } catch (e: Exception) {
            Typeface.DEFAULT
        }
    }

    open fun getLayoutId() = R.layout.layout_vip_logo_base
    open fun initView() {
        vipLogoView = LayoutInflater.from(context).inflate(getLayoutId(), null)
    }

    open fun changeContent1(content: String) {
        vipLogoView.findViewById<TextView>(R.id.tv_1).text = content
    }

    open fun changeContent2(content: String) {
        vipLogoView.findViewById<TextView>(R.id.tv_2).text = content
    }

}
