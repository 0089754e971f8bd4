/*
 * Wraps a series list reply, mapping code and msg onto ApiResult's serverReturnCode and message.
 */
package com.norsalor.camera.net.bean

import app.net.api.ApiResult

data class HomeSeriesResponse(
    val code: Int,
    var msg: String? = null,
    var data: List<HomeListBean>
) : ApiResult {
    override val message: String?
        get() = msg
    override val serverReturnCode: Int
        get() = code
}
