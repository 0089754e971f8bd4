/*
 * Adds an image path, a description and a type that starts at 1 to BaseWaterBean.
 */
package com.norsalor.camera.watermask.bean

/**
 * 浮动大icon水印
 */

class WaterBigIconBean(var wId:Long, var gId:Long):BaseWaterBean(wId,gId) {
    var imagePath: String? = null
    var desc: String? = null
    var type = 1
}
