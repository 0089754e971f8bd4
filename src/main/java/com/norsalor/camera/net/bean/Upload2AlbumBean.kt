/*
 * Describes one media file for an album upload; width, height and size have no defaults.
 */
package com.norsalor.camera.net.bean

data class Upload2AlbumBean
constructor(
    var path: String,
    var ori_path: String = "",
    var conversion: String = "",
    var ftype: String = TYPE_IMAGE,
    var first_frame: String = "",
    var ext_json: String = "",
    var width: Int,
    var height: Int,
    var size: Int,
    var video_sec: Int = 0//时长 秒
) {
    // Values for ftype, which defaults to TYPE_IMAGE.
    companion object {
        const val TYPE_IMAGE = "image"
        const val TYPE_VIDEO = "video"
    }
}
