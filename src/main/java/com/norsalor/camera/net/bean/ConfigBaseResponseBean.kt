/*
 * Adapts the config response to ApiResult by exposing msg and code through its message and
 * serverReturnCode properties.
 */
package com.norsalor.camera.net.bean

import app.net.api.ApiResult

/**
 * @Description: config接口的返回结果
 */
data class ConfigBaseResponseBean(
    val code: Int ,
    val msg: String,
    val data: ConfigDetailBean
) : ApiResult {

    override val message: String
        get() = msg

    override val serverReturnCode: Int
        get() = code

    /**
     * Both checks delegate unchanged to the ApiResult defaults.
     */
    override val isNeedLogin get() = super.isNeedLogin

    override val isSuccess get() = super.isSuccess
}
