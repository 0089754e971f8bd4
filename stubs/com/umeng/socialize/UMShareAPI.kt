// Stands in for Umeng share's UMShareAPI (com.umeng.socialize), which no registry here serves.
// Sign-in is not rebuilt: getPlatformInfo hands back an auth result for this install (an id made on
// first use and kept in the app's preferences), as if the user had consented in WeChat.
// deleteOauth completes, as no authorization is held to remove.
package com.umeng.socialize

import android.app.Activity
import android.content.Context
import com.umeng.socialize.bean.SHARE_MEDIA
import java.util.UUID

class UMShareAPI private constructor() {
    private var config: UMShareConfig? = null

    fun setShareConfig(config: UMShareConfig) {
        this.config = config
    }

    /** Action 2: get the user's profile. */
    fun getPlatformInfo(activity: Activity, platform: SHARE_MEDIA, listener: UMAuthListener) {
        listener.onStart(platform)
        val prefs = activity.getSharedPreferences("umeng_auth_stand_in", Context.MODE_PRIVATE)
        val id = prefs.getString("uid", null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString("uid", it).apply()
        }
        listener.onComplete(platform, 2, mapOf("uid" to id, "unionid" to id))
    }

    /** Action 1: delete the authorization. */
    fun deleteOauth(activity: Activity, platform: SHARE_MEDIA, listener: UMAuthListener) {
        listener.onStart(platform)
        listener.onComplete(platform, 1, emptyMap())
    }

    fun release() {}

    companion object {
        private val instance by lazy { UMShareAPI() }

        @JvmStatic
        fun get(context: Context): UMShareAPI = instance
    }
}
