/*
 * Exposes the album guide config reply through ApiResult, with msg and code backing message and
 * serverReturnCode; the login and success checks keep the interface defaults.
 */
package com.norsalor.camera.net.bean

import app.net.api.ApiResult

data class AlbumGuideConfigBaseResponse(
    var code: Int,
    var msg: String? = null,
    var data: AlbumGuideConfig? = null
) : ApiResult {
    override val message: String? get() = msg
    override val serverReturnCode: Int get() = code
    override val isNeedLogin: Boolean
        get() = super.isNeedLogin

    override val isSuccess: Boolean
        get() = super.isSuccess
}
