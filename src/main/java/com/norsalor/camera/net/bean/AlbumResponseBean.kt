package com.norsalor.camera.net.bean

import com.norsalor.camera.e.d_2
import com.google.gson.Gson

data class AlbumResponseBean(
    var code: Int,
    var msg: String,
    var data: List<AlbumBean>
) : d_2 {
    override fun getMessage(): String = msg
    override fun isSuccess(): Boolean = code == 0
    /**
     * Code 400 means the user must log in again; only code 0 counts as success.
     */
    fun isNeedReLogin(): Boolean = code == 400

    override fun toString(): String {
        return Gson().toJson(this)
    }
}
