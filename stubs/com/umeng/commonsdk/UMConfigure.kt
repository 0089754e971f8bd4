// Stands in for Umeng's UMConfigure (com.umeng.umsdk:common). The served jar's classes carry no
// valid stack map frames, so Java 17's verifier refuses them; analytics is not rebuilt: the calls
// record the settings and report to no one.
package com.umeng.commonsdk

import android.content.Context

object UMConfigure {
    const val DEVICE_TYPE_PHONE = 1

    var appKey: String? = null
        private set
    var channel: String? = null
        private set

    @JvmStatic
    fun preInit(context: Context, appKey: String?, channel: String?) {
        this.appKey = appKey
        this.channel = channel
    }

    @JvmStatic
    fun init(context: Context, appKey: String?, channel: String?, deviceType: Int, pushSecret: String?) {
        preInit(context, appKey, channel)
    }
}
