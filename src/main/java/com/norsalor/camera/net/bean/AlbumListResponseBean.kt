/*
 * Carries an album list reply for ApiResult; isNeedReLogin is true only for code 400, apart from
 * the inherited isNeedLogin, and toString serializes the bean with a new Gson.
 */
package com.norsalor.camera.net.bean

import app.net.api.ApiResult
import com.google.gson.Gson

data class AlbumListResponseBean(
    var code: Int,
    var msg: String,
    var data: List<AlbumBean>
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
