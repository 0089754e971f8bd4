// Stands in for the Douyin open SDK's Share (com.bytedance.sdk.open.aweme.share): the share
// request and its response (type 4).
package com.bytedance.sdk.open.aweme.share

import com.bytedance.sdk.open.aweme.base.MediaContent
import com.bytedance.sdk.open.aweme.common.model.BaseReq
import com.bytedance.sdk.open.aweme.common.model.BaseResp

class Share {
    class Request : BaseReq() {
        @JvmField
        var mMediaContent: MediaContent? = null
    }

    class Response : BaseResp() {
        @JvmField
        var subErrorCode: Int = 0

        override fun getType(): Int = 4
    }
}
