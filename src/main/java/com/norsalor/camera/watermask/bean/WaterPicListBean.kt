/*
 * Adds a nullable list of image strings, which stays null until it is assigned.
 */
package com.norsalor.camera.watermask.bean

import java.util.ArrayList

/**
 *
 * 图片集合水印 水印
 *
 */

class WaterPicListBean(wId:Long, gId:Long):BaseWaterBean(wId,gId) {
    var imgList:ArrayList<String>? = null
}
