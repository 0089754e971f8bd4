/*
 * Home list API reply whose code and msg are exposed through the ApiResult properties.
 */
package com.norsalor.camera.net.bean

import app.net.api.ApiResult

data class HomeListBaseResponse(
    val code: Int,
    var msg: String? = null,
    var data: HomeListData
) : ApiResult {

    override val serverReturnCode: Int get() = code

    override val message: String? get() = msg

}
