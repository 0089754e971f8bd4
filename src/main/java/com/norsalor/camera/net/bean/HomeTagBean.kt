/*
 * A home tag that pairs its tag_id with a display name.
 */
package com.norsalor.camera.net.bean

data class HomeTagBean(
    var tag_id: String,
    var name: String
)
