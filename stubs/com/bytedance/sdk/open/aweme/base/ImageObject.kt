// Stands in for the Douyin open SDK's ImageObject (com.bytedance.sdk.open.aweme.base): local image
// paths to share.
package com.bytedance.sdk.open.aweme.base

class ImageObject : IMediaObject {
    @JvmField
    var mImagePaths: ArrayList<String>? = null
}
