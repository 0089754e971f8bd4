/*
 * Three-line text watermark data: a title and two description lines, each with preset text.
 */
package com.norsalor.camera.watermask.bean

/**
 * 三行文字
 */
class WaterThreeLineBean(
    wId: Long,
    gId: Long
) : BaseWaterBean(wId, gId) {


    var title: String = "水洗复古感"

    var des: String = "弹力牛仔面料"

    var des2: String = "高腰显瘦 开叉牛仔衣"

}
