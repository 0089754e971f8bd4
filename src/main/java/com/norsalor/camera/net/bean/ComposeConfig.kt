package com.norsalor.camera.net.bean

/**
 * @Description:首页组图配置Bean
 */
data class ComposeConfig(
    var name:String,
    var items:List<HomeBuildPicBean>
)
