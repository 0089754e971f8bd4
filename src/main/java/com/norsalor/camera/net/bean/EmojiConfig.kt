package com.norsalor.camera.net.bean

/**
 * 表情配置表
 */
data class EmojiConfig(
    var common: List<String>?,
)
