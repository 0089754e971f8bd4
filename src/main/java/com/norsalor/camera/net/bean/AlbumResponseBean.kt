/*
 * Wraps a server reply holding a code, message and album list, exposing the code and message
 * through ApiResult.
 */
package com.norsalor.camera.net.bean

import app.net.api.ApiResult
import com.google.gson.Gson

data class AlbumResponseBean(
    var code: Int,
    var msg: String,
    var data: List<AlbumBean>
) : ApiResult {
    override val message: String get() = msg
    override val serverReturnCode: Int get() = code
    /**
     * Only code 400 counts as needing a fresh login.
     */
    fun isNeedReLogin(): Boolean = code == 400

    override fun toString(): String {
        return Gson().toJson(this)
    }
}
