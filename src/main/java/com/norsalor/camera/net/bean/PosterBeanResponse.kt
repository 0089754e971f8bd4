/*
 * Wraps a reply with nullable PosterDataBean data; message and serverReturnCode forward msg and
 * code.
 */
package com.norsalor.camera.net.bean

import app.net.api.ApiResult

data class PosterBeanResponse(
    val code: Int,
    var msg: String? = null,
    var data: PosterDataBean?,
) : ApiResult {
    override val message: String? get() = msg
    override val serverReturnCode: Int get() = code
}
