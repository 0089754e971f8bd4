// Stands in for the Douyin open SDK's MediaContent (com.bytedance.sdk.open.aweme.base).
package com.bytedance.sdk.open.aweme.base

class MediaContent {
    @JvmField
    var mMediaObject: IMediaObject? = null
}
