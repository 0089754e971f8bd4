/*
 * Wraps one page of sticker data, exposing code and msg through ApiResult.
 */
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
    override val serverReturnCode: Int
        get() = code

    override val message: String?
        get() = msg
}
