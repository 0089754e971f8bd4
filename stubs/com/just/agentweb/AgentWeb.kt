// Stands in for AgentWeb (com.just.agentweb.AgentWeb), which no registry here serves: a WebView
// added to the given parent with a thin progress bar on top, loading the pages it is sent to.
package com.just.agentweb

import android.app.Activity
import android.graphics.PorterDuff
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar

class AgentWeb private constructor(val webView: WebView) {

    class AgentBuilder internal constructor(internal val activity: Activity) {
        fun setAgentWebParent(parent: ViewGroup, layoutParams: ViewGroup.LayoutParams): IndicatorBuilder =
            IndicatorBuilder(this, parent, layoutParams)
    }

    class IndicatorBuilder internal constructor(
        private val agentBuilder: AgentBuilder,
        private val parent: ViewGroup,
        private val layoutParams: ViewGroup.LayoutParams
    ) {
        /** A color of -1 keeps the default indicator color. */
        fun useDefaultIndicator(color: Int): CommonBuilder =
            CommonBuilder(agentBuilder.activity, parent, layoutParams, color)
    }

    class CommonBuilder internal constructor(
        private val activity: Activity,
        private val parent: ViewGroup,
        private val layoutParams: ViewGroup.LayoutParams,
        private val indicatorColor: Int
    ) {
        fun createAgentWeb(): PreAgentWeb {
            val frame = FrameLayout(activity)
            val webView = WebView(activity)
            val indicator = ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal).apply {
                max = 100
                if (indicatorColor != -1) progressDrawable?.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN)
            }
            val density = activity.resources.displayMetrics.density
            frame.addView(webView, FrameLayout.LayoutParams(-1, -1))
            frame.addView(indicator, FrameLayout.LayoutParams(-1, (3 * density).toInt()))
            // A bare WebViewClient is set here, so every link opens in this WebView; AgentWeb's
            // own default client instead hands links such as tel: or intent: to other apps.
            webView.webViewClient = WebViewClient()
            webView.webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    indicator.progress = newProgress
                    indicator.visibility = if (newProgress >= 100) View.GONE else View.VISIBLE
                }
            }
            webView.settings.javaScriptEnabled = true
            webView.settings.domStorageEnabled = true
            parent.addView(frame, layoutParams)
            return PreAgentWeb(AgentWeb(webView))
        }
    }

    class PreAgentWeb internal constructor(private val agentWeb: AgentWeb) {
        private var isReady = false

        fun ready(): PreAgentWeb = apply { isReady = true }

        fun go(url: String): AgentWeb {
            if (!isReady) ready()
            agentWeb.webView.loadUrl(url)
            return agentWeb
        }
    }

    companion object {
        @JvmStatic
        fun with(activity: Activity): AgentBuilder = AgentBuilder(activity)
    }
}
