/*
 * Open watermark base carrying a mutable list of shop entries, initially empty.
 */
package com.norsalor.camera.watermask.bean

open class WaterShopBean(
    wId: Long,
    gId: Long
) : BaseWaterBean(wId, gId) {

    var shopInfo: MutableList<WaterShopInfo> = mutableListOf()

}
