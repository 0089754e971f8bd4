/*
 * Wraps a banner response, mapping code and nullable msg onto ApiResult.
 */
package com.norsalor.camera.net.bean

import app.net.api.ApiResult

data class HomeBannerBaseResponse(var code:Int,var msg:String? = null ,var data:HomeBannerBean) : ApiResult {
    override val serverReturnCode get() = code
    override val message get() = msg
}
