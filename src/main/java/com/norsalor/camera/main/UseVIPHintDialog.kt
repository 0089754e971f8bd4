/*
 * Shows a centered popup telling the user a VIP resource was picked: a watermark group (type 1), a
 * logo (type 2) or a sticker (type 3). Each companion function logs a view event carrying its type
 * and passes the image to show, from the group or from the remote config. onCreate loads that
 * image, shows or hides the help icon from config, picks the icons and title by type, and wires
 * close, deny, help and the VIP button. The VIP button reads open_vip from the config at click
 * time and opens a web page or a mini program, leaving the popup open.
 */
package com.norsalor.camera.main

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView

import com.norsalor.camera.R
import com.norsalor.camera.activity.DaMaiWebActivity
import com.norsalor.camera.activity.VipHelpActivity
import com.norsalor.camera.database.WaterGroup
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target

import app.settings.AppConfigStore
import app.util.CommonUtils
import app.util.TrackingState

/**
 * type selects icons, title and tracking values; defaultResId is loaded only when imgPath is
 * empty.
 */
class UseVIPHintDialog(context: Context, private val imgPath: String = "", private val type: Int, private val defaultResId: Int = 0) :
    CenterPopupView(context) {

    companion object {
        /**
         * Type 1 uses the group's own vipShowImg as the image.
         */
        fun showVipConfirmWithGroup(context: Context, waterGroup: WaterGroup) {
            TrackingState.trackEvent(
                context, "shootPage_vipComfirm_view", mapOf("type1" to "1--")
            )
            XPopup.Builder(context)
                .isDestroyOnDismiss(true)
                .asCustom(UseVIPHintDialog(context, waterGroup.vipShowImg, 1))
                .show()
        }

        /**
         * Type 3 takes its image from the configured sticker_vip_image.
         */
        fun showStickerVipHint(context: Context) {
            TrackingState.trackEvent(
                context, "shootPage_vipComfirm_view", mapOf("type1" to "3--")
            )
            XPopup.Builder(context)
                .isDestroyOnDismiss(true)
                .asCustom(UseVIPHintDialog(context, AppConfigStore.getConfigDetail().open_vip.sticker_vip_image, 3))
                .show()
        }

        /**
         * Type 2 takes its image from the configured vip_logo.
         */
        fun showLogoVipHint(context: Context) {
            TrackingState.trackEvent(
                context, "shootPage_vipComfirm_view", mapOf("type1" to "2--")
            )
            XPopup.Builder(context)
                .isDestroyOnDismiss(true)
                .asCustom(UseVIPHintDialog(context, AppConfigStore.getConfigDetail().open_vip.vip_logo, 2))
                .show()
        }
    }

    override fun onCreate() {
        super.onCreate()
        // An empty path, such as a group with no vipShowImg, falls back to defaultResId.
        if (imgPath.isEmpty()) {
            Glide.with(this).load(defaultResId).into(findViewById<ImageView>(R.id.iv_group))
        } else {
            Glide.with(this)
                .load(imgPath)
                .into(findViewById<ImageView>(R.id.iv_group))
        }
        val templateSetting = AppConfigStore.getConfigDetail().template_setting
        // The help icon shows, and its view event is logged, only when template_setting exists and
        // is_vip_show_help is set; otherwise it is GONE and cannot be tapped.
        if (templateSetting != null && templateSetting.is_vip_show_help) {
            TrackingState.trackEvent(
                context, "vipTip_button_view", mapOf("msg" to "使用了vip资源type:${type}")
            )
        } else {
            findViewById<ImageView>(R.id.iv_vip_help).visibility = View.GONE
        }
        // These defaults match type 1, so any type outside 1 to 3 also gets the group icons and
        // title.
        var title = "专享高级模版"
        var ivVipId = R.drawable.icon_vip
        var ivVip1Id = R.drawable.icon_vip_group
        when (type) {
            1 -> {
                title = "专享高级模版"
            }
            2 -> {
                ivVipId = R.drawable.icon_vip_logo
                ivVip1Id = R.drawable.icon_vip_logo_word
                title = "店铺定制logo"
            }
            3 -> {
                ivVipId = R.drawable.icon_vip_sticker
                ivVip1Id = R.drawable.icon_vip_sticker_word
                title = "VIP贴纸"
            }
        }
        // SIZE_ORIGINAL makes Glide load the drawable at its own size rather than scaling it to
        // the view.
        Glide.with(this).load(ivVipId)
            .override(Target.SIZE_ORIGINAL)
            .into(findViewById<ImageView>(R.id.iv_vip))
        Glide.with(this).load(R.drawable.button_vip)
            .into(findViewById<ImageView>(R.id.iv_btn))
        findViewById<ImageView>(R.id.iv_vip1).setImageResource(ivVip1Id)
        findViewById<TextView>(R.id.tv_vip1).setText(title)
        val closeView = findViewById<ImageView>(R.id.iv_close)
        closeView.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // Ignore repeated clicks within the interval; checkable views always pass
            if (currentTimeMillis - closeView.lastClickTime > 800L || closeView is Checkable) {
                closeView.lastClickTime = currentTimeMillis
                dismiss()
            }
        }
        val denyView = findViewById<TextView>(R.id.tv_deny)
        // Deny behaves the same as close: both only call dismiss().
        denyView.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - denyView.lastClickTime > 800L || denyView is Checkable) {
                denyView.lastClickTime = currentTimeMillis
                dismiss()
            }
        }
        val helpView = findViewById<ImageView>(R.id.iv_vip_help)
        helpView.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - helpView.lastClickTime > 800L || helpView is Checkable) {
                helpView.lastClickTime = currentTimeMillis
                TrackingState.trackEvent(
                    context, "vipTip_button_click", mapOf("msg" to "使用了vip资源type:${type}")
                )
                // The help screen starts from the popup's context, and the popup stays open behind
                // it.
                val intent = Intent(context, VipHelpActivity::class.java)
                context.startActivity(intent)
            }
        }
        val btnView = findViewById<ImageView>(R.id.iv_btn)
        // Unlike close and deny, this handler never calls dismiss().
        btnView.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - btnView.lastClickTime > 800L || btnView is Checkable) {
                btnView.lastClickTime = currentTimeMillis
                TrackingState.trackEvent(
                    context, "shootPage_vipComfirm_click_button", mapOf("type1" to "${type}--")
                )
                // The config is read on each tap, so the latest open_vip settings decide the
                // target; any category other than 4 or 5 only logs the click.
                val config = AppConfigStore.getConfigDetail().open_vip
                // 4: web page, 5: mini program
                when (config.category) {
                    4 -> {
                        config.getWebExtBean().let {
                            DaMaiWebActivity.launch(context, it.url, it.title)
                        }
                    }

                    5 -> {
                        CommonUtils.launchMiniProgram(config.getWXMINExtBean().path)
                    }
                }
            }
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_vip
    }
}
