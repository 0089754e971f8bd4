package com.norsalor.camera.net.bean

/**
 * 朋友圈模板扩展信息
 */
data class HomePYQExtBean(
    var text: String,
    var pics: List<String>,
    var card_pic: String?,
    var poster_template_id: String?
)
