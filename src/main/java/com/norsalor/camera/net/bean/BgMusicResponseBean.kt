/*
 * Delivers the background music list through ApiResult, backing message and serverReturnCode with
 * msg and code and keeping the default login and success checks.
 */
package com.norsalor.camera.net.bean

import app.net.api.ApiResult

data class BgMusicResponseBean(
    val code: Int,
    val msg: String,
    var data: List<BgMusicBean>
) : ApiResult {

    override val message: String get() = msg

    override val serverReturnCode: Int get() = code

    override val isNeedLogin: Boolean
        get() = super.isNeedLogin

    override val isSuccess: Boolean
        get() = super.isSuccess
}
