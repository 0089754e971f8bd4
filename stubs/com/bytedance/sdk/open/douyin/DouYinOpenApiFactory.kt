// Stands in for the Douyin open SDK's DouYinOpenApiFactory (com.bytedance.sdk.open.douyin), which
// no registry here serves. The SDK is not rebuilt: the api it creates shares nothing (see
// DouYinOpenApi).
package com.bytedance.sdk.open.douyin

import android.app.Activity
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi

object DouYinOpenApiFactory {
    private var config: DouYinOpenConfig? = null

    @JvmStatic
    fun init(config: DouYinOpenConfig): Boolean {
        this.config = config
        return true
    }

    @JvmStatic
    fun create(activity: Activity): DouYinOpenApi = DouYinOpenApi(activity)
}
