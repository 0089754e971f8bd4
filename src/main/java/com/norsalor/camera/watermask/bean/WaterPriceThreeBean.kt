/*
 * Watermark data holding three stacked text lines, each preset, and an integer style type.
 */
package com.norsalor.camera.watermask.bean

class WaterPriceThreeBean(
    wId: Long,
    gId: Long
) : BaseWaterBean(wId, gId) {

    var top: String = "情人节"

    var center: String = "新品专享价"

    var bottom: String = "¥1233"

    var type: Int = 1

}
