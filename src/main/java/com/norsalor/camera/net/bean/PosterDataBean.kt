/*
 * Holds poster content as one ext_json string, kept unparsed here.
 */
package com.norsalor.camera.net.bean

data class PosterDataBean(
    val ext_json: String,
)
