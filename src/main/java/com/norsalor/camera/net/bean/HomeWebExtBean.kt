/*
 * Holds a url string together with a title string.
 */
package com.norsalor.camera.net.bean

data class HomeWebExtBean(
    var url: String,
    var title: String,
)
