/*
 * Passes left and top to BaseWaterBean and adds nullable logo, owner and address strings.
 */
package com.norsalor.camera.watermask.bean

class WaterShopLogoBean(left: Long, top: Long) : BaseWaterBean(left, top) {


    var logo: String? = null
    var owner: String? = null
    var address: String? = null
}
