/*
 * Adds a date format, a color, a height and a label text, which defaults to NEW.
 */
package com.norsalor.camera.watermask.bean

/**
 *
 * 日期 水印
 * 时间
 *
 */

class WaterDateBean(wId:Long,gId:Long): BaseWaterBean(wId,gId) {
    // MM/dd
    var format = "MM/dd"
    var color = "#FFF3A7"
    var height = 2f
    var des = "NEW"
}
