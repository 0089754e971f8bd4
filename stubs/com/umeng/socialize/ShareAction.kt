// Stands in for Umeng share's ShareAction (com.umeng.socialize), which no registry here serves.
// Sharing is not rebuilt: share() reports through the callback that the platform's app is not
// installed, or that sharing is not available in this build.
package com.umeng.socialize

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage

class ShareAction(private val activity: Activity?) {
    private var platform: SHARE_MEDIA? = null
    private var media: UMImage? = null
    private var callback: UMShareListener? = null

    fun setPlatform(platform: SHARE_MEDIA): ShareAction = apply { this.platform = platform }

    fun withMedia(media: UMImage): ShareAction = apply { this.media = media }

    fun setCallback(callback: UMShareListener): ShareAction = apply { this.callback = callback }

    fun share() {
        val platform = platform ?: return
        callback?.onStart(platform)
        callback?.onError(platform, Throwable(unavailableReason(activity, platform)))
    }

    internal companion object {
        fun unavailableReason(context: Context?, platform: SHARE_MEDIA): String {
            val installed = try {
                context?.packageManager?.getPackageInfo("com.tencent.mm", 0) != null
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
            return if (installed) "$platform: sharing is not available in this build"
            else "$platform: WeChat is not installed"
        }
    }
}
