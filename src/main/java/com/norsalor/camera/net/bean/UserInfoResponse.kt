package com.norsalor.camera.net.bean

import app.net.api.ApiResult

// isSuccess() and isNeedLogin() come from ApiResult's default implementations
data class UserInfoResponse
/**
 * code and msg back ApiResult's serverReturnCode and message; data may be null.
 */
constructor(
    var code: Int,
    var msg: String? = null,
    var data: UserInfoBean? = null
) : ApiResult {

    override val serverReturnCode: Int
        get() = code

    override val message: String?
        get() = msg
}
