/*
 * Shows a centred VIP prompt popup whose main image depends on popType, and wires its three image
 * buttons to closing, opening the configured VIP destination, or opening the help screen. show()
 * builds the popup through XPopup and forwards the caller's dismiss callback; onCreate then logs
 * the view, hides the help button unless config enables it, loads the image and attaches the
 * listeners. All three listeners use the same debounce check on the tapped view's lastClickTime,
 * and each holds the dialog for its context and popType.
 */
package com.norsalor.camera.main

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import app.settings.AppConfigStore
import app.util.CommonUtils
import app.util.TrackingState
import com.bumptech.glide.Glide
import com.norsalor.camera.R
import com.norsalor.camera.activity.DaMaiWebActivity
import com.norsalor.camera.activity.VipHelpActivity
import com.norsalor.camera.net.bean.ConfigVipBean
import com.norsalor.camera.net.bean.HomeWXMINExtBean
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.CenterPopupView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.SimpleCallback

class VIPHint2Dialog(context: Context, private val popType: Int) : CenterPopupView(context) {
    companion object {

        fun show(context: Context, popType: Int,
                dismiss: (() -> Unit) = {}) {
            // The confirm-view event is logged on every show() call before the popup is built, in
            // addition to the view event logged later in onCreate.
            TrackingState.trackEvent(context, "shootPage_vipComfirm_view")
            // Each call constructs a new VIPHint2Dialog, and the caller's dismiss lambda runs
            // after the library's own onDismiss handling.
            XPopup.Builder(context).isDestroyOnDismiss(true).setPopupCallback(object : SimpleCallback() {
                override fun onDismiss(popupView: BasePopupView?) {
                    super.onDismiss(popupView)
                    dismiss()
                }
            }).asCustom(VIPHint2Dialog(context,popType)).show()
        }
    }

    class CloseClickListener(private val target: View, private val interval: Long, val VIPHint2Dialog: VIPHint2Dialog) : View.OnClickListener {
        override fun onClick(v: View) {
            val currentClickTime = System.currentTimeMillis()
            val lastClickTime = target.lastClickTime
            // A tap counts only if more than interval ms have passed since the last accepted one,
            // or if the view is Checkable. With interval 800 and a last accepted tap at 1000, a
            // tap at 1700 is ignored (700 is not above 800) and a tap at 1801 is handled.
            if (currentClickTime - lastClickTime > interval || target is Checkable) {
                target.lastClickTime = currentClickTime
                (target as ImageView)
                TrackingState.trackEvent(VIPHint2Dialog.context, "shootPage_v1Pop_click_discard", mapOf(
                        "type1" to "${VIPHint2Dialog.popType}--"
                ))
                VIPHint2Dialog.dismiss()
            }
        }
    }

    class GoClickListener(private val target: View, private val interval: Long, val VIPHint2Dialog: VIPHint2Dialog) : View.OnClickListener {
        override fun onClick(v: View) {
            val currentClickTime = System.currentTimeMillis()
            val lastClickTime = target.lastClickTime
            if (currentClickTime - lastClickTime > interval || target is Checkable) {
                target.lastClickTime = currentClickTime
                (target as ImageView)

                // The VIP destination is read from config at click time, not when the popup was
                // created.
                val category: ConfigVipBean = AppConfigStore.getConfigDetail().open_vip
                TrackingState.trackEvent(VIPHint2Dialog.context, "shootPage_v1Pop_click_go", mapOf(
                        "type1" to "${VIPHint2Dialog.popType}--"
                ))
                // 4 opens a web page, 5 opens a mini program
                when (category.category) {
                    // A category value other than 4 or 5 matches no branch, so the tap only
                    // records the tracking event; no branch dismisses the popup.
                    4 -> {
                        val webExtBean = category.getWebExtBean()
                        DaMaiWebActivity.launch(VIPHint2Dialog.context, webExtBean.url, webExtBean.title)
                    }
                    5 -> {
                        val wxminExtBean: HomeWXMINExtBean = category.getWXMINExtBean()
                        CommonUtils.launchMiniProgram(wxminExtBean.path)
                    }
                }
            }
        }
    }

    class HelpClickListener(private val target: View, private val interval: Long, val VIPHint2Dialog: VIPHint2Dialog) : View.OnClickListener {
        override fun onClick(v: View) {
            val currentClickTime = System.currentTimeMillis()
            val lastClickTime = target.lastClickTime
            if (currentClickTime - lastClickTime > interval || target is Checkable) {
                target.lastClickTime = currentClickTime
                (target as ImageView)
                TrackingState.trackEvent(VIPHint2Dialog.context, "vipTip_button_click", mapOf(
                        "msg" to "登录提示弹窗:${VIPHint2Dialog.popType}"
                ))
                val intent = Intent(VIPHint2Dialog.context, VipHelpActivity::class.java)
                VIPHint2Dialog.context.startActivity(intent)
            }
        }
    }
    override fun onCreate() {
        super.onCreate()


        TrackingState.trackEvent(context, "shootPage_v1Pop_view", mapOf(
                "type1" to "${popType}--"
        ))
        val templateSetting = AppConfigStore.getConfigDetail().template_setting
        // A missing template_setting is handled like is_vip_show_help being false: the help button
        // is hidden and its view event is not logged.
        if (templateSetting != null && templateSetting.is_vip_show_help) {
            TrackingState.trackEvent(context, "vipTip_button_view", mapOf(
                    "msg" to "登录提示弹窗:${popType}"
            ))
        } else {
            findViewById<ImageView>(R.id.iv_vip_help).setVisibility(View.GONE)
        }

        // For a popType other than 1 or 2, nothing is loaded into iv_main.
        if (popType == 1) {
            Glide.with(this)
                    .load(2131231385)
                    .into(findViewById<ImageView>(R.id.iv_main))
        } else if (popType == 2) {
            Glide.with(this)
                    .load(2131231383)
                    .into(findViewById<ImageView>(R.id.iv_main))
        }
        // Every button uses an 800 ms window, and each listener checks the lastClickTime of the
        // view it was built with.
        findViewById<ImageView>(R.id.iv_close).apply {
            setOnClickListener(CloseClickListener(this, 800, this@VIPHint2Dialog))
        }
        findViewById<ImageView>(R.id.iv_btn).apply {
            setOnClickListener(GoClickListener(this, 800, this@VIPHint2Dialog))
        }
        findViewById<ImageView>(R.id.iv_vip_help).apply {
            // The listener is attached even when the button was hidden above; a GONE view receives
            // no taps.
            setOnClickListener(HelpClickListener(this, 800, this@VIPHint2Dialog))
        }
    }

    override fun getImplLayoutId()= 2131492975
}
