package com.norsalor.camera.net.bean

/**
 * 贴纸
 */
data class StickerBean(
    var path: String,
    var ext_json: String,
    var is_vip: Boolean = false
)
