// Stands in for ByteDance's HumeSDK channel reader (com.bytedance.hume.readapk.HumeSDK), which no
// registry here serves. No channel is written into this build's package, so getChannel gives ""
// and the app falls back to its manifest meta-data.
package com.bytedance.hume.readapk

import android.content.Context

object HumeSDK {
    @JvmStatic
    fun getChannel(context: Context): String = ""
}
