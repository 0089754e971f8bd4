/*
 * Wraps a config response; a code of zero counts as success.
 */
package com.norsalor.camera.net.bean

data class ConfigBean(
    val code: Int,
    val msg: String,
    val data: ConfigDetailBean
) {

    val isSuccess: Boolean
        get() = code == 0
}
