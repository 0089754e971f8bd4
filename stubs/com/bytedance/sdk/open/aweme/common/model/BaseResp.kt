// Stands in for the Douyin open SDK's BaseResp (com.bytedance.sdk.open.aweme.common.model): the
// result code and message of a Douyin response, and its type.
package com.bytedance.sdk.open.aweme.common.model

abstract class BaseResp {
    @JvmField
    var errorCode: Int = 0

    @JvmField
    var errorMsg: String? = null

    abstract fun getType(): Int

    /** Error code -2 is a cancel by the user. */
    fun isCancel(): Boolean = errorCode == -2

    fun isSuccess(): Boolean = errorCode == 0
}
