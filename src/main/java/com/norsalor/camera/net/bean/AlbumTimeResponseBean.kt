/*
 * Carries album pictures grouped by AlbumTimeBean for ApiResult; isNeedReLogin holds only for code
 * 400, separate from the inherited isNeedLogin, and toString renders the bean as JSON through a
 * new Gson.
 */
package com.norsalor.camera.net.bean

import app.net.api.ApiResult
import com.google.gson.Gson

data class AlbumTimeResponseBean(
    var code: Int,
    var msg: String,
    var data: List<AlbumTimeBean>
) : ApiResult {
    override val message: String get() = msg

    override val serverReturnCode: Int get() = code

    override val isNeedLogin: Boolean
        get() = super.isNeedLogin

    //400-没有登录
    val isNeedReLogin get() = code == 400

    override val isSuccess: Boolean
        get() = super.isSuccess

    override fun toString(): String {
        return Gson().toJson(this)
    }
}
