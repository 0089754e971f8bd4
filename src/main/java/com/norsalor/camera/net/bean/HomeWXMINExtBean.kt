/*
 * Holds one path string, the only field this bean carries.
 */
package com.norsalor.camera.net.bean

data class HomeWXMINExtBean(
    var path: String,
)
