/*
 * Single-text watermark data: an integer style type and content, empty by default.
 */
package com.norsalor.camera.watermask.bean

/**
 * 单独文字
 */
class WaterSingleTextBean(
    var wId: Long,
    var gId: Long
) : BaseWaterBean(wId, gId) {


    /**
     * 样式类型
     */
    var type: Int = 1

    var content = ""
}
