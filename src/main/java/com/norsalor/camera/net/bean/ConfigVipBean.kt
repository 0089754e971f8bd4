/*
 * Carries a VIP config entry; each getter parses ext_json anew with its own Gson into
 * HomeWebExtBean or HomeWXMINExtBean, and isNeedGotoH5 is true only for category 4.
 */
package com.norsalor.camera.net.bean

import com.google.gson.Gson

data class ConfigVipBean(
    var category:Int ,
    var ext_json:String,
    var sticker_vip_image:String = "",
    var vip_logo:String = ""
) {

    fun getWebExtBean(): HomeWebExtBean {
        return Gson().fromJson(ext_json, HomeWebExtBean::class.java)
    }

    fun getWXMINExtBean(): HomeWXMINExtBean {
        return Gson().fromJson(ext_json, HomeWXMINExtBean::class.java)
    }

    fun isNeedGotoH5(): Boolean {
        return this.category == 4
    }
}
