/*
 * Groups scene entries under a single titled category.
 */
package com.norsalor.camera.net.bean

data class BuildPicTypeBean(
    val title: String,
    val scene: List<BuildPicInfoBean>
)
