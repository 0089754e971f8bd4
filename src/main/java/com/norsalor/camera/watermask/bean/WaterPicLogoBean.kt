package com.norsalor.camera.watermask.bean

/**
 * 图片水印 / 贴纸
 */
class WaterPicLogoBean(
    wId: Long,
    gId: Long
) : BaseWaterBean(wId, gId) {

    /**
     * 样式类型，见 WmPicLogoDV 的 MARK_* 常量
     */
    var type: Int = 0

    /**
     * 图片地址（MARK_URL 类型）
     */
    var url: String? = null

    /**
     * 宽高，单位 dp；0 表示按 locate 决定
     */
    var width: Int = 0

    var height: Int = 0

    /**
     * 旋转角度
     */
    var rotate: Float = 0F

    /**
     * 缩放，0 按 1 处理
     */
    var scale: Float = 0F

    /**
     * 图片按 CENTER_CROP 显示
     */
    var needCrop: Boolean = false

    var supportMove: Boolean = true

    var disableClick: Boolean = false

    /**
     * 海报中可以换图
     */
    var canUploadPic: Boolean = false

    /**
     * 换图裁剪的宽高比 "w:h"
     */
    var cropRadio: String = "1:1"

    /**
     * 换图裁剪框的外观
     */
    var cropMode: Int = 0
}
