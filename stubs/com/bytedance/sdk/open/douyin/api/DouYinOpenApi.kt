// Stands in for the Douyin open SDK's DouYinOpenApi (com.bytedance.sdk.open.douyin.api), which no
// registry here serves. Douyin cannot be reached from this build: share sends nothing and returns
// false, and handleIntent finds no Douyin response and reports the intent as an error.
package com.bytedance.sdk.open.douyin.api

import android.app.Activity
import android.content.Intent
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler
import com.bytedance.sdk.open.aweme.share.Share

class DouYinOpenApi(activity: Activity) {

    fun share(request: Share.Request): Boolean = false

    fun handleIntent(intent: Intent?, eventHandler: IApiEventHandler): Boolean {
        eventHandler.onErrorIntent(intent)
        return false
    }
}
