package com.norsalor.camera.net.bean

import app.net.api.ApiResult

/**
 * 贴纸分页数据
 */
data class StickerBaseResponse(
    val code: Int,
    var msg: String? = null,
    var data: StickerDataResponse
) : ApiResult {
    /**
     * Passes the raw server code through unchanged for ApiResult checks.
     */
    override fun getServerReturnCode(): Int {
        return code
    }

    override fun getMessage(): String? {
        return msg
    }
}
