/*
 * Adds a QR image path, two title and info text pairs with placeholder defaults, and a background
 * type starting at 1.
 */
package com.norsalor.camera.watermask.bean

/**
 *
 * 品牌展示 水印
 *
 */

class WaterBrandShowBean(wId:Long, gId:Long): BaseWaterBean(wId,gId) {
    var qrPath:String? = null
    var type1Title: String = "微信账号"
    var type1Info: String = "Example01"
    var type2Title: String = "店铺地址"
    var type2Info: String = "请输入店铺地址"
    var bgType:Int = 1
}
