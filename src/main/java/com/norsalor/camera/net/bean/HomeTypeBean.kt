/*
 * Pairs a tag id with a name, and toString prints both fields.
 */
package com.norsalor.camera.net.bean

data class HomeTypeBean(
    var tag_id: String,
    var name: String
) {
    override fun toString(): String {
        return "HomeTypeBean(tag_id=$tag_id, name=$name)"
    }
}
