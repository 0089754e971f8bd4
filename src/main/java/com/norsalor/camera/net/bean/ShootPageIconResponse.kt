/*
 * Wraps a single shoot-page icon, exposing code and msg through ApiResult.
 */
package com.norsalor.camera.net.bean

import app.net.api.ApiResult

data class ShootPageIconResponse(
    val code: Int,
    var msg: String? = null,
    var data: ShootPageIconBean
) : ApiResult {
    override val serverReturnCode: Int
        get() = code

    override val message: String?
        get() = msg
}
