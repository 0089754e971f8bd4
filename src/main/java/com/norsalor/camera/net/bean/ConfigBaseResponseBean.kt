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

    override fun getMessage(): String {
        return msg
    }

    override fun getServerReturnCode(): Int {
        return code
    }

    /**
     * These keep the ApiResult default behaviour; only the message and return code come from this
     * response.
     */
    override fun isNeedLogin() = super.isNeedLogin()

    override fun isSuccess()  = super.isSuccess()
}
