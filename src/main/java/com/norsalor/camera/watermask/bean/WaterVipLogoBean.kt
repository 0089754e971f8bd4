/*
 * Logo watermark data with style, thumbnail, margin, index, top image and two optional text
 * configs; hasText names the first config with empty content, and deepCopy clones the bean by a
 * Gson JSON round trip.
 */
package com.norsalor.camera.watermask.bean

import androidx.annotation.Keep
import com.google.gson.Gson

@Keep
class WaterVipLogoBean(wId: Long, gId: Long) : BaseWaterBean(wId, gId) {


    /**
     * 类型
     */
    var type = 1


    /**
     * 缩略图
     */
    var thumb: Any = Any()

    /**
     * 下边距
     */
    var marginBottom = 0

    var index = 0


    //设置编辑内容
    var textConfig1: VipLogoTextConfig? = null

    var textConfig2: VipLogoTextConfig? = null

    //上图
    var imgTop: Any? = null


    // 返回第一个内容为空的文字配置的编辑名称，都不为空时返回空串
    fun hasText(): String {
        // A null config counts as filled, so only a present config with empty content returns its
        // edit name.
        var hasC1 = if (textConfig1 != null) textConfig1!!.content.length > 0 else true

        if (hasC1.not()) {
            return textConfig1!!.editName
        }

        var hasC2 = if (textConfig2 != null) textConfig2!!.content.length > 0 else true
        if (hasC2.not()) {
            return textConfig2!!.editName
        }

        return ""
    }

    fun deepCopy(): WaterVipLogoBean {
        var str = Gson().toJson(this)
        // Fields typed Any, such as thumb, come back as Gson's generic JSON values, not their
        // original types.
        var fromJson = Gson().fromJson<WaterVipLogoBean>(str, WaterVipLogoBean::class.java)
        return fromJson
    }
}
