/*
 * Text-with-background watermark data: a style type and a content string, empty by default.
 */
package com.norsalor.camera.watermask.bean

/*
*文字带背景*/
class WaterTextBgBean(
    wId: Long,
    gId: Long
) : BaseWaterBean(wId, gId) {

    /**
     * 样式类型
     */
    var type: Int = 1

    var content = ""

}
