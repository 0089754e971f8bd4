/*
 * Holds one album entry as a Gson-serializable data class whose defaults let it be built with no
 * arguments.
 */
package com.norsalor.camera.album.bean

import androidx.annotation.Keep
import com.google.gson.Gson

@Keep
data class AlbumBean(
    var id: Long = 1L,
    var like_num: Int = 1,
    var pic_pv: Int = 1,
    var ftype: String = "",//文件类型 video 视频 image 图片
    var first_frame: String = "",
    var path: String = "",
    var ori_path: String = "",
    var conversion: String = "",
    var liked: Boolean = false,
    var `private`: Boolean = false,
    var ext_json: String = "",
    var width: Int = 0,
    var height: Int = 0
) {
    companion object {
        const val TYPE_VIDEO = "video"
        const val TYPE_PIC = "image"
    }

    /**
     * Only an exact, case-sensitive match of image counts as a picture.
     */
    fun isPic() = ftype == TYPE_PIC
    override fun toString(): String {
        // Serializes every field to JSON.
        return Gson().toJson(this)
    }
}
