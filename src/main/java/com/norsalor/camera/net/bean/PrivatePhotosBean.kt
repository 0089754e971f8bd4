package com.norsalor.camera.net.bean

/**
 * picture_ids: 图片id
 * private: 是否私有
 */
data class PrivatePhotosBean(
    val picture_ids: List<Long>,
    val `private`: Boolean,
)
