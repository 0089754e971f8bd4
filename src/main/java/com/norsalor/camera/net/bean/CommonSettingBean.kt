/*
 * Shared settings from the config payload: hosts, token, agreement and policy texts, ts_diff and
 * two flags.
 */
package com.norsalor.camera.net.bean

data class CommonSettingBean(
    val examining: Boolean,
    val token: String,
    val agreement: String,
    val private_policy: String,
    val api_host: String,
    val upload_host: String,
    val ts_diff: Long,
	val show_index: Boolean,
)
