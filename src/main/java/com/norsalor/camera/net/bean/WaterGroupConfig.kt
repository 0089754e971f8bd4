package com.norsalor.camera.net.bean

import com.norsalor.camera.database.WaterGroup

/**
 * 水印分组
 */
data class WaterGroupConfig(var name: String, var items: List<WaterGroup>)
