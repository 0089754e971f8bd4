// Stands in for Umeng verify's UMVerifyHelper (com.umeng.umverify), which no registry here serves.
// One-click phone login is not rebuilt: the carrier check and the token request report failure
// through the listener, and no login page is shown.
package com.umeng.umverify

import android.content.Context
import com.umeng.umverify.listener.UMTokenResultListener
import com.umeng.umverify.view.UMAuthUIConfig
import org.json.JSONObject

class UMVerifyHelper private constructor(private val listener: UMTokenResultListener?) {
    private var authSDKInfo: String? = null
    private var authUIConfig: UMAuthUIConfig? = null

    private fun fail() {
        val result = JSONObject()
            .put("code", "-1")
            .put("msg", "one-click login is not available in this build")
        listener?.onTokenFailed(result.toString())
    }

    fun setAuthSDKInfo(info: String) {
        authSDKInfo = info
    }

    fun checkEnvAvailable(type: Int) = fail()

    fun getLoginToken(context: Context, timeout: Int) = fail()

    fun setAuthUIConfig(config: UMAuthUIConfig) {
        authUIConfig = config
    }

    fun hideLoginLoading() {}

    fun quitLoginPage() {}

    companion object {
        @JvmStatic
        fun getInstance(context: Context, listener: UMTokenResultListener?): UMVerifyHelper = UMVerifyHelper(listener)
    }
}
