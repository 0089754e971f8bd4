/*
 * Adds size, height and weight to BaseWaterBean, all nullable and unset by default.
 */
package com.norsalor.camera.watermask.bean

/**
 *
 * 模特信息 水印
 *
 */

class WaterModelInfoBean(wId:Long, gId:Long):BaseWaterBean(wId,gId) {
    var size:String? = null
    var height:Int? = null
    var weight:Int? = null
}
