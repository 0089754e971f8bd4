// Stands in for Umeng share's UMShareAPI (com.umeng.socialize), which no registry here serves.
// Sign-in is not rebuilt: no WeChat authorization can be had, so getPlatformInfo reports an error
// through the listener, unless a test has set platformAnswer to stand for the user's consent in the
// platform's app. deleteOauth completes, as no authorization is held to remove.
package com.umeng.socialize

import android.app.Activity
import android.content.Context
import com.umeng.socialize.bean.SHARE_MEDIA

class UMShareAPI private constructor() {
    private var config: UMShareConfig? = null

    fun setShareConfig(config: UMShareConfig) {
        this.config = config
    }

    /** Action 2: get the user's profile. */
    fun getPlatformInfo(activity: Activity, platform: SHARE_MEDIA, listener: UMAuthListener) {
        listener.onStart(platform)
        val answer = platformAnswer
        platformAnswer = null
        if (answer != null) listener.onComplete(platform, 2, answer)
        else listener.onError(platform, 2, Throwable(ShareAction.unavailableReason(activity, platform)))
    }

    /** Action 1: delete the authorization. */
    fun deleteOauth(activity: Activity, platform: SHARE_MEDIA, listener: UMAuthListener) {
        listener.onStart(platform)
        listener.onComplete(platform, 1, emptyMap())
    }

    fun release() {}

    companion object {
        private val instance by lazy { UMShareAPI() }

        /**
         * Test-only: the profile map that the next getPlatformInfo hands back, as if the user had
         * consented in the platform's app; used once. Null (always, outside tests): the error.
         */
        @JvmStatic
        var platformAnswer: Map<String, String>? = null

        @JvmStatic
        fun get(context: Context): UMShareAPI = instance
    }
}
