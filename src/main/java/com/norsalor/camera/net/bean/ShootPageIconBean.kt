/*
 * Holds one shoot-page icon entry from the server. Its checks map the status, category and ftype
 * codes to show, H5-jump and image decisions. It parses ext_json on demand into the extra bean for
 * a mini-program or web jump.
 */
package com.norsalor.camera.net.bean

import com.google.gson.Gson

data class ShootPageIconBean(
    val id: Int,
    val icon: String,
    var status: Int = 1,
    var bg_image: String,
    var path: String,
    var ftype: String,
    var btn_image: String,
    var category: Int,
    var ext_json: String,
    var first_frame: String
) {
    /**
     * 是否显示
     */
    fun shouldShow(): Boolean {
        return status == 1
    }

    /**
     * 是否需要跳转H5
     */
    fun isNeedGotoH5(): Boolean {
        return category == 4
    }

    /** 是否图片 */
    fun isImage(): Boolean {
        return ftype == "image"
    }

    /**
     * 获取微信小程序跳转的额外信息.
     */
    fun getWXMINExtBean(): HomeWXMINExtBean {
        // Each call parses ext_json again with a new Gson instance, and nothing is cached.
        return Gson().fromJson(ext_json, HomeWXMINExtBean::class.java)
    }

    /**
     * 获取网页跳转的额外信息.
     */
    fun getWebExtBean(): HomeWebExtBean {
        return Gson().fromJson(ext_json, HomeWebExtBean::class.java)
    }
}
