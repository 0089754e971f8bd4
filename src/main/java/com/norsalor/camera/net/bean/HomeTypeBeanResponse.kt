/*
 * Wraps a reply whose data is a flat HomeTagBean list, read through ApiResult.
 */
package com.norsalor.camera.net.bean

import app.net.api.ApiResult

data class HomeTypeBeanResponse(
    val code: Int,
    var msg: String? = null,
    var data: List<HomeTagBean>,
) : ApiResult {
    /**
     * Uses a getter rather than a copy, so message follows later changes to the mutable msg.
     */
    override val message: String? get() = msg
    override val serverReturnCode: Int get() = code
}
