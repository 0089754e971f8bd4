/*
 * Watermark data with title and detail text, both empty by default.
 */
package com.norsalor.camera.watermask.bean

class WaterSMSBean(
    wId: Long,
    gId: Long
) : BaseWaterBean(wId, gId) {

    var title: String = ""

    var detail: String = ""
}
