// Stands in for the Douyin open SDK's BaseReq (com.bytedance.sdk.open.aweme.common.model).
package com.bytedance.sdk.open.aweme.common.model

abstract class BaseReq
