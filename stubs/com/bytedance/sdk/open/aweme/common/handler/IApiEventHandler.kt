// Stands in for the Douyin open SDK's IApiEventHandler (com.bytedance.sdk.open.aweme.common.handler):
// the receiver of Douyin's requests and responses.
package com.bytedance.sdk.open.aweme.common.handler

import android.content.Intent
import com.bytedance.sdk.open.aweme.common.model.BaseReq
import com.bytedance.sdk.open.aweme.common.model.BaseResp

interface IApiEventHandler {
    fun onReq(req: BaseReq?)

    fun onResp(resp: BaseResp)

    fun onErrorIntent(intent: Intent?)
}
