/*
 * Holds a named group of HomeTagBean entries with a tag_image string.
 */
package com.norsalor.camera.net.bean

data class HomeTagBeanV25(
    var tag_image: String,
    var name: String,
    var tags: List<HomeTagBean>,
)
