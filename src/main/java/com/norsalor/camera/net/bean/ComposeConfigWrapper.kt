package com.norsalor.camera.net.bean

/**
 * @Description: 组图配置Bean的Wrapper，最上层是名字，下面才是一个组图的数组
 */
data class ComposeConfigWrapper(
    val name: String,
    var tags: List<ComposeConfig>
)
