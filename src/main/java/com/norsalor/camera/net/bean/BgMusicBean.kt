/*
 * Describes one background music track, with its duration kept in whole seconds.
 */
package com.norsalor.camera.net.bean

data class BgMusicBean(
    var name: String = "未知音乐",      // 音乐名称
    var path: String = "",            // 音乐地址
    var seconds: Int = 0,              // 时长(秒)
    var tag: String = ""
)
