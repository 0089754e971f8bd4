/*
 * Web page viewer. launch packs a URL and an optional title into the Intent, and onCreate reads
 * them back under the same keys, loads the URL through AgentWeb and shows the title. A debounced
 * back button closes it.
 */
package com.norsalor.camera.activity

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Checkable
import android.widget.LinearLayout
import app.util.LoadingDialogManager
import com.norsalor.camera.R
import com.norsalor.camera.base.BaseActivity
import com.just.agentweb.AgentWeb
import kotlinx.android.synthetic.main.activity_da_mai_web.*

class DaMaiWebActivity : BaseActivity() {

    companion object {

        /**
         * 跳转到 大麦WebActivity
         *
         * @param title 指定标题
         */
        fun launch(
            context: Context,
            url: String,
            title: String?
        ) {
            context.startActivity(Intent(context, DaMaiWebActivity::class.java).apply {
                putExtra("web_url", url)
                // A null title adds no extra, so tv_title keeps its text from the layout.
                title?.let { putExtra("title", it) }
            })
        }
    }

    // Assigned in onCreate before go is called. Reading it earlier throws
    // UninitializedPropertyAccessException.
    private lateinit var mAgentWeb: AgentWeb.PreAgentWeb

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_da_mai_web)


        LoadingDialogManager.setLightStatusBar(this);

        mAgentWeb = AgentWeb.with(this)
            .setAgentWebParent(webView, LinearLayout.LayoutParams(-1, -1))
            .useDefaultIndicator(-1)
            .createAgentWeb()
            .ready();


        // With no web_url extra, no page is requested.
        intent?.extras?.getString("web_url")?.let {
            mAgentWeb.go(it);
        };
        intent?.extras?.getString("title")?.let {
            tv_title.text = it;
        };

        // 800ms 内的重复点击被忽略,Checkable 控件除外
        val backView = iv_back
        backView.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - backView.lastClickTime > 800L || backView is Checkable) {
                backView.lastClickTime = currentTimeMillis
                finish()
            }
        }
    }
}
