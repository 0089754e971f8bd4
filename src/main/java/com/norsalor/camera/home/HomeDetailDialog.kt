package com.norsalor.camera.home

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.lxj.xpopup.core.CenterPopupView
import com.norsalor.camera.R
import com.norsalor.camera.net.bean.HomeListBean

/**
 * 模版详情弹窗: the template's picture at full width with its text. Opened from a non-VIP card in
 * the home list and the single-type list; closes on its button.
 */
class HomeDetailDialog(context: Context, private val bean: HomeListBean) : CenterPopupView(context) {

    override fun getImplLayoutId(): Int = R.layout.dialog_home_detail

    override fun onCreate() {
        super.onCreate()
        Glide.with(context)
            .load(bean.imgUrl)
            .placeholder(ColorDrawable(Color.parseColor("#E7E7E7")))
            .into(findViewById<ImageView>(R.id.iv_image))
        // Category 3 (moments material) shows its copy text, the others their show_text.
        findViewById<TextView>(R.id.tv_text).text =
            if (bean.category == 3) bean.getPYQExtBean().text else bean.show_text
        findViewById<TextView>(R.id.tv_dismiss).setOnClickListener { dismiss() }
    }
}
