/*
 * Adds a type and a palette index to BaseWaterBean, both starting at 0.
 */
package com.norsalor.camera.watermask.bean

/**
 *
 * 沉浸色卡 水印
 *
 */

class WaterColorCardBean(wId:Long, gId:Long):BaseWaterBean(wId,gId) {
    var type:Int = 0
    var paletteIndex:Int = 0
}
