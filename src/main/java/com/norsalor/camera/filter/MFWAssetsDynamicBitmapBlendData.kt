package com.norsalor.camera.filter

import androidx.annotation.Keep

/**
 * 动态 BitmapBlend 滤镜数据
 */
@Keep
data class MFWAssetsDynamicBitmapBlendData(
    val name: String = "Christmas",
    val lastIndex: Int = 12, // 最后一张索引
    val nanoSpan: Long = 200L // 每一张之间的插值时间
)
