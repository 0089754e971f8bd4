/*
 * Adds a type starting at 1, plus title and content strings that start empty.
 */
package com.norsalor.camera.watermask.bean

class WaterMultiLineBean(wId:Long, gId:Long):BaseWaterBean(wId,gId) {
    var type:Int = 1
    var title:String = ""
    var content:String = ""
}
