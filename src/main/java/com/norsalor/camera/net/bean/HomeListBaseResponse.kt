package com.norsalor.camera.net.bean

import app.net.api.ApiResult

data class HomeListBaseResponse(
    val code: Int,
    var msg: String? = null,
    var data: HomeListData
) : ApiResult {

    /**
     * Returns the code field unchanged, with no mapping or default.
     */
    override fun getServerReturnCode(): Int = code

    override fun getMessage(): String? = msg

}
