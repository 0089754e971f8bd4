/*
 * Text-with-logo watermark data: a style type starting at 0 and a preset info text.
 */
package com.norsalor.camera.watermask.bean

/**
 * 文字带logo
 */
class WaterTextLogoBean(
    wId: Long,
    gId: Long
) : BaseWaterBean(wId, gId) {

    /**
     * 样式类型
     */
    var type: Int = 0


    var info: String = "桃子JK原创设计"


}
