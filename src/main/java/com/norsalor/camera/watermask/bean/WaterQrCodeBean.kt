/*
 * QR code watermark data: a style type, nullable content and a nullable head image path.
 */
package com.norsalor.camera.watermask.bean

class WaterQrCodeBean(
    wId: Long,
    gId: Long
) : BaseWaterBean(wId, gId) {

    /**
     * 类型
     */
    var type: Int = 1

    /**
     * 内容
     */
    var content: String? = null

    var headImgPath: String? = null

}
