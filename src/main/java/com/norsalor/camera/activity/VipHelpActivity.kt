/*
 * Shows the VIP help screen: a tappable promo image, a back button and a list of expandable
 * question-and-answer nodes. onCreate must set the layout before it touches the synthetic views.
 * It then wires two click handlers that share an 800 ms repeat guard, attaches qaAdapter and fills
 * it from buildQaList. A tap on the promo image reads the open_vip config and, by its category,
 * opens a web page or a mini program. The tap and the page opening are each sent as tracking
 * events.
 */
package com.norsalor.camera.activity

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.os.Bundle
import android.widget.Checkable
import app.help.HelpAnswerItem
import app.help.HelpQuestionItem
import app.settings.AppConfigStore
import app.util.CommonUtils
import app.util.TrackingState
import com.norsalor.camera.R
import com.norsalor.camera.adapters.VIPHelpQAAdapter
import com.norsalor.camera.base.BaseActivity
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.entity.node.BaseNode
import kotlinx.android.synthetic.main.activity_vip_help.*

class VipHelpActivity : BaseActivity() {

    private val qaAdapter = VIPHelpQAAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vip_help)
        setStatusBarStyle()
        Glide.with(this).load(R.drawable.icon_add_qy).into(iv_btn)
        val btn = iv_btn
        btn.setOnClickListener {
            // 800ms 内的重复点击不处理
            val currentTimeMillis = System.currentTimeMillis()
            // Views that implement Checkable skip the time check. lastClickTime changes only on
            // accepted taps, so for taps at 1000, 1500 and 1900 ms the first and third run.
            if (currentTimeMillis - btn.lastClickTime > 800L || btn is Checkable) {
                btn.lastClickTime = currentTimeMillis
                TrackingState.trackEvent(this, "vTipPage_button_click")
                // The config is read again on every tap, so a changed category takes effect on the
                // next tap. Categories other than 4 and 5 do nothing beyond the tracking event.
                val openVip = AppConfigStore.getConfigDetail().open_vip
                when (openVip.category) {
                    4 -> {
                        val webExtBean = openVip.getWebExtBean()
                        DaMaiWebActivity.launch(this, webExtBean.url, webExtBean.title)
                    }
                    5 -> {
                        val wxminExtBean = openVip.getWXMINExtBean()
                        CommonUtils.launchMiniProgram(wxminExtBean.path)
                    }
                }
            }
        }
        val backView = iv_back
        backView.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - backView.lastClickTime > 800L || backView is Checkable) {
                backView.lastClickTime = currentTimeMillis
                finish()
            }
        }
        rv.layoutManager = MyFixLinearLayoutManager(this)
        rv.adapter = qaAdapter
        qaAdapter.setList(buildQaList())
        TrackingState.trackEvent(this, "vTipPage_open_view")
    }

    // Returns a new list on each call. Each question node gets its answer node, which holds a
    // single image resource, through its constructor.
    fun buildQaList(): MutableList<BaseNode> {
        val list = mutableListOf<BaseNode>()
        // Only the first question is given isExpanded = true. The others keep their default.
        list.add(HelpQuestionItem("VIP收费吗?  到期会自动扣费吗?", HelpAnswerItem(R.drawable.vip_help_q1_a)).apply {
            isExpanded = true
        })
        list.add(HelpQuestionItem("怎么免费领取?", HelpAnswerItem(R.drawable.vip_help_q2_a)))
        list.add(HelpQuestionItem("为什么需要添加客服领取?", HelpAnswerItem(R.drawable.vip_help_q3_a)))
        list.add(HelpQuestionItem("我已领取VIP，但不能使用VIP功能", HelpAnswerItem(R.drawable.vip_help_q4_a)))
        return list
    }
}
