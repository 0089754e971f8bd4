/*
 * Data class wrapping a nullable list of WaterFlowerTextBean, so equality compares that list.
 */
package com.norsalor.camera.watermask.bean

data class WaterEXTBean(
    var flowerTextList: List<WaterFlowerTextBean>?
)
