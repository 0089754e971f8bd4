/*
 * Shows the membership page: the user's avatar and nickname, plus either the offer shown before
 * joining or the active membership with its end date. onCreate first renders from cached
 * UserManager data, then renders again through updateVipInfo when fetchUserInfo returns. The three
 * click listeners share one debounce pattern, keyed on a last-click time stored on each target
 * view, with an interval of 800 ms set in onCreate.
 */
package com.norsalor.camera.activity

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import app.net.api.ApiManager
import app.settings.AppConfigStore
import app.settings.UserManager
import app.util.CommonUtils
import app.util.LoadingDialogManager
import app.util.TrackingState
import com.norsalor.camera.R
import com.norsalor.camera.base.BaseActivity
import com.norsalor.camera.view.CircleImageView
import com.bumptech.glide.Glide

class VIPDetailActivity : BaseActivity() {
    // Click listeners ignore repeated clicks within the interval
    internal class BackClickListener(private val target: View, private val interval: Long, private val activity: VIPDetailActivity) : View.OnClickListener {
        override fun onClick(view: View) {
            val currentTimeMillis = System.currentTimeMillis()
            // A click passes only when more than interval ms have passed since the last accepted
            // click, and dropped clicks do not reset the time. With 800: an accepted click at
            // 1000, one at 1500 is dropped, one at 1900 passes. Checkable views are never
            // debounced.
            if (currentTimeMillis - target.lastClickTime > interval || target is Checkable) {
                target.lastClickTime = currentTimeMillis
                (target as ImageView?)!!
                activity.finish()
            }
        }

    }
    internal class OpenVipClickListener(private val target: View, private val interval: Long, private val activity:VIPDetailActivity) : View.OnClickListener {
        override fun onClick(view: View) {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - target.lastClickTime > interval || target is Checkable) {
                target.lastClickTime = currentTimeMillis
                (target as ImageView?)!!
                TrackingState.trackEvent(activity, "vipPage_click_button")
                val openV = AppConfigStore.getConfigDetail().open_vip
                // The action comes from the remote config category: 4 opens a web page with its
                // URL and title, 5 launches a mini program path. Any other value does nothing
                // beyond tracking the click.
                when (openV.category) {
                    4 -> {
                        DaMaiWebActivity.launch(activity, openV.getWebExtBean().url, openV.getWebExtBean().title)
                    }
                    5 -> {
                        CommonUtils.launchMiniProgram(openV.getWXMINExtBean().path)
                    }
                }
            }
        }

    }
    internal class HelpClickListener(private val target: View, private val interval: Long, private val activity: VIPDetailActivity) : View.OnClickListener {
        override fun onClick(view: View) {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - target.lastClickTime > interval || target is Checkable) {
                target.lastClickTime = currentTimeMillis
                (target as ImageView?)!!
                activity.startActivity(Intent(activity, VipHelpActivity::class.java))
            }
        }

    }
    fun updateVipInfo() {
        // Needed because this also runs from the asynchronous fetchUserInfo callback, which may
        // return after the page has closed.
        if (LoadingDialogManager.isActivityGone(this)) {
            return
        }
        // Shows the default picture if the avatar fails to load.
        Glide.with(this).load(UserManager.getAvatar()).error(R.drawable.pic_user_default).into(findViewById<View>(R.id.iv_head) as CircleImageView)
        val findViewById = findViewById<View>(R.id.tv_shop_name) as TextView
        val instance = UserManager
        findViewById.text = instance.getNickname()
        // Members get the after-membership scroll view and an end-date hint. The non-member branch
        // only changes the hint text and leaves view visibility as the layout set it.
        if (instance.isVip()) {
            (findViewById<View>(R.id.nsv_before_vip) as NestedScrollView).visibility = View.GONE
            (findViewById<View>(R.id.nsv_after_vip) as NestedScrollView).visibility = View.VISIBLE
            (findViewById<View>(R.id.tv_hint) as TextView).text = "" + instance.getVipEndDate() + "到期，过期不自动扣费"
            return
        }
        (findViewById<View>(R.id.tv_hint) as TextView).text = "领取即可享以下权益："
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_vip_detail)
        setStatusBarStyle()
        updateVipInfo()
        Glide.with(this).load(R.mipmap.btn_member_enjoy)
            .into(findViewById<View>(R.id.iv_btn) as ImageView)
        // Renders a second time once the server returns fresh user info.
        ApiManager.fetchUserInfo { updateVipInfo() }
        // Each listener gets the same view it is attached to, because that view stores the
        // debounce time.
        findViewById<View>(R.id.iv_back).setOnClickListener(BackClickListener(findViewById(R.id.iv_back), 800, this))
        findViewById<View>(R.id.iv_btn).setOnClickListener(OpenVipClickListener(findViewById(R.id.iv_btn),800,this))
        findViewById<View>(R.id.iv_vip_help).setOnClickListener(HelpClickListener(findViewById(R.id.iv_vip_help),800,this))
    }

}
