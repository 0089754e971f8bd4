/*
 * Open base for styled text. It holds the content with its size, color, style, font, line limits
 * and letter spacing, plus stroke, side padding and shadow settings. It can copy itself through
 * Gson.
 */
package com.norsalor.camera.watermask.bean

import com.google.gson.Gson

/**
 *
 * 花式文字水印标题
 * 包括各水印的标题 日期标题 品牌标题
 *
 */

open class WaterFlowerTextBean(wId:Long,gId:Long): BaseWaterBean(wId,gId) {
    //绘制风格
    var type: Int = 1

    //内容
    var content: String = ""

    //集合文字文字相关
    var textSize = 0f //文字大小
    var textColor = "#FFFFFF"
    var textStyle: Int = 0
    var font: String? = null //可为null
    var lineSpan: Int = 0
    var maxLines = 0
    var maxLength = 0

    //字符间距
    var letterSpacing: Float = 0f

    var strokeColor: String = "#000000"
    var strokeWidth: Int = 2


    //padding
    var leftPadding = 0
    var rightPadding = 0


    //阴影效果
    var shadowColor: String? = null
    var shadowDx: Float = 0f
    var shadowDy: Float = 0f
    var shadowRadius: Float = 0f
    var shadowPadding: Int = 0

    /**
     * Copies through a JSON round trip parsed as the base class. A subclass instance therefore
     * comes back as a plain WaterFlowerTextBean, and any fields declared only in the subclass are
     * dropped.
     */
    fun deepCopy(): WaterFlowerTextBean {
        val gson  = Gson()
        val json = gson.toJson(this)
        return gson.fromJson(json, WaterFlowerTextBean::class.java)
    }

}
