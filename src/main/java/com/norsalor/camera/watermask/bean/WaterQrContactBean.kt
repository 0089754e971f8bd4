/*
 * Contact watermark data: two preset title and info text pairs, plus a nullable QR image path.
 */
package com.norsalor.camera.watermask.bean

class WaterQrContactBean(
    wId: Long,
    gId: Long
) : BaseWaterBean(wId, gId) {

    var type1Title: String = "微信账号"

    var type1Info: String = "shopdemo01"

    var type2Title: String = "店铺地址"

    var type2Info: String = "人民广场美食城B1"


    var qrPath: String? = null

}
