/*
 * Read-only video post data; width and height have no defaults and must always be passed.
 */
package com.norsalor.camera.beans

data class VideoPostInfoBean(
    val total_time:String = "",
    val desc:String = "",
    val picture_count:Int = 0,
    val video:String = "",
    val preview_video:String = "",
    val width:Int,
    val height:Int,
)
