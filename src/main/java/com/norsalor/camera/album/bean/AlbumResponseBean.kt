/*
 * Wraps a response code, message and list of net.bean AlbumBean items; code 0 means success, 400
 * means log in again.
 */
package com.norsalor.camera.album.bean

import androidx.annotation.Keep
import com.google.gson.Gson
import com.norsalor.camera.net.bean.AlbumBean

@Keep
data class AlbumResponseBean(
    var code: Int,
    var msg: String,
    var data: List<AlbumBean>
) {
    fun isSuccess(): Boolean {
        return code == 0
    }
    fun isNeedReLogin(): Boolean {
        return this.code == 400
    }
    
    override fun toString(): String {
        return Gson().toJson(this)
    }
}
