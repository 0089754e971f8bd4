/*
 * Wraps a file response: code and msg back ApiResult's serverReturnCode and message, while data
 * holds file details.
 */
package com.norsalor.camera.net.bean

import app.net.api.ApiResult

data class FileResponseBaseBean(
    val code: Int,
    val msg: String,
    val data: FileResponseDataBean
) : ApiResult {
    override val serverReturnCode get() = code
    override val message get() = msg
}
