/*
 * Shows a web page in an AgentWeb view placed inside the R.id.webView LinearLayout, loading the
 * address passed in the "web_url" extra.
 */
package com.norsalor.camera

import android.app.Activity
import android.os.Bundle
import android.widget.LinearLayout
import com.jaeger.library.StatusBarUtil
import com.just.agentweb.AgentWeb

class DaMaiWebActivity : Activity() {
    private lateinit var mAgentWeb: AgentWeb.PreAgentWeb

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dama_web)
        StatusBarUtil.d(this, -1, 0)
        StatusBarUtil.f(this)
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(findViewById(R.id.webView) as LinearLayout,
                        LinearLayout.LayoutParams(-1, -1))
                .useDefaultIndicator(-1)
                .createAgentWeb()
                .ready()

        // Without that extra, no page is loaded.
        intent?.extras?.getString("web_url")?.let {
            mAgentWeb.go(it)
        }
    }
}
