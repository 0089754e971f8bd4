/*
 * color and height are fixed values, and type can be changed only inside this class.
 */
package com.norsalor.camera.watermask.bean

/**
 *
 * 沉浸色条 水印
 *
 */

class WaterColorBarBean(wId:Long, gId:Long):BaseWaterBean(wId,gId) {
    var type:Int = 0
        private set
    val color:String = "#FFFFFF"
    val height:Int = 1
}
