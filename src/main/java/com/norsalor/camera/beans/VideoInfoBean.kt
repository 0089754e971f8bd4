/*
 * Holds video metadata with defaults, plus a cover bitmap that must be assigned before it is read.
 */
package com.norsalor.camera.beans

import android.graphics.Bitmap

/**
 * 视频信息
 */
data class VideoInfoBean(
    var duration:Long = 100, // 时长
    var width:Int = 720, //宽
    var height:Int = 960, //高
    var videoPath:String = "",
    var rotation:Int = 0,
    var bitRates:Long = 0,
    var frame:Int = 30 //帧率
) {
    lateinit var bitmap:Bitmap //封面
    fun needRotationCut():Boolean {
        return rotation == 90 || rotation == 270
    }

    /**
     * 旋转角度变更宽高
     */
    fun rotationChangeWH() {
        // A 90 or 270 rotation swaps the dimensions, e.g. 720x960 becomes 960x720; calling it
        // twice swaps them back.
        if (rotation == 90 || rotation == 270) {
            val temp = width
            width = height
            height = temp
        }
    }
}
