/*
 * Holds one album item, either an image or a video, with helpers that report whether its size is
 * known and pick the URL to display; toString serialises the whole object to JSON with Gson.
 */
package com.norsalor.camera.net.bean

import com.google.gson.Gson

data class AlbumBean(
    var id: Long = 1,
    var like_num: Int = 1,
    var pic_pv: Int = 1,
    var ftype: String = "",
    var first_frame: String = "",
    var path: String = "",
    var ori_path: String = "",
    var conversion: String = "",
    var liked: Boolean = false,
    var private: Boolean = false,
    var ext_json: String = "",
    var width: Int = 0,
    var height: Int = 0,
    var video_sec: String = "",
    var isChosen: Boolean = false

    ) {
    /**
     * Returns false if either side is 0, so with a width of 0 and a height of 720 it returns
     * false.
     */
    fun hasSize(): Boolean {
        return !(width == 0 || height == 0)
    }
    /**
     * Only an ftype equal to TYPE_PIC uses path; anything else, including an empty ftype, falls
     * back to first_frame.
     */
    val imgUrl: String
        get() = if (isPic) path else first_frame
    val isPic: Boolean
        get() = ftype == AlbumBean.TYPE_PIC

    override fun toString(): String {
        return Gson().toJson(this)
    }

    companion object {
        const val TYPE_PIC = "image"
        const val TYPE_VIDEO = "video"


    }


}
