/*
 * Holds a named group of water group configs with a replaceable tag list.
 */
package com.norsalor.camera.net.bean

data class WaterGroupConfigWrapper(
    val name: String,
    var tags: List<WaterGroupConfig>
)
