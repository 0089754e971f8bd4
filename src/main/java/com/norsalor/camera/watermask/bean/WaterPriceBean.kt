/*
 * Watermark data holding one editable price string, defaulting to "199".
 */
package com.norsalor.camera.watermask.bean

class WaterPriceBean(
    var wId: Long,
    var gId: Long
) : BaseWaterBean(wId, gId) {

    /**
     * 价格
     */
    var price: String = "199"

}
