/*
 * Underlined-text watermark data: an integer style type and content, empty by default.
 */
package com.norsalor.camera.watermask.bean

class WaterUnderLineTextBean(
    wId: Long,
    gId: Long
) : BaseWaterBean(wId, gId) {

    var type: Int = 1

    var content = ""
}
