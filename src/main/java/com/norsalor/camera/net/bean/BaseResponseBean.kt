package com.norsalor.camera.net.bean

import app.net.api.ApiResult
import com.google.gson.JsonObject

/**
 * Answer whose data is read by key (token, has_mobile, path, id); data may be absent.
 */
data class BaseResponseBean(
    var code: Int,
    var msg: String? = null,
    var data: JsonObject? = null
) : ApiResult {
    override val message: String?
        get() = msg
    override val serverReturnCode: Int
        get() = code
}
