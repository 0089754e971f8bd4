/*
 * One scene entry: name, hint text, image references for several aspect ratios, and a mutable
 * selection flag.
 */
package com.norsalor.camera.net.bean

data class BuildPicInfoBean(
    val name: String,
    val desc: String,
    val image_nodesc: String,
    val image: String,
    val ratio1_1: String,
    val ratio3_4: String,
    val ratio9_16: String,
    var isSelected: Boolean = false
)
