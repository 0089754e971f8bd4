/*
 * Describes a returned file by path, dimensions and size.
 */
package com.norsalor.camera.net.bean

data class FileResponseDataBean(
    val path: String,
    val height: Int,
    val width: Int,
    val size: Int,
)
