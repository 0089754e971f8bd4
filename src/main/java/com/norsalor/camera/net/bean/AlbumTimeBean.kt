/*
 * Groups album pictures under one cur value as a mutable list.
 */
package com.norsalor.camera.net.bean

data class AlbumTimeBean(
    var cur: String,
    var pictures: MutableList<AlbumBean>
)
