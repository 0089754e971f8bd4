/*
 * Adds one GIF url, empty by default, to BaseWaterBean.
 */
package com.norsalor.camera.watermask.bean

/**
 *
 * gif水印  水印
 *
 */
class WaterGifBean(wId:Long, gId:Long):BaseWaterBean(wId,gId) {
    var url:String = ""
}
