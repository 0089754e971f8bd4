/*
 * Like HomeTypeBeanResponse, but data holds grouped HomeTagBeanV25 entries; message and
 * serverReturnCode forward msg and code.
 */
package com.norsalor.camera.net.bean

import app.net.api.ApiResult

data class HomeTypeBeanResponseV25(
    val code: Int,
    var msg: String? = null,
    var data: List<HomeTagBeanV25>,
) : ApiResult {
    override val message: String? get() = msg
    override val serverReturnCode: Int get() = code
}
