package com.norsalor.camera.database

import com.norsalor.camera.watermask.bean.BaseWaterBean
import app.asset.WatermarkRegistry

/**
 * One watermark of a WaterGroup, stored as JSON: the type-specific fields are the bean JSON in
 * waterInfo, placement is kept beside it (see BaseWaterBean.toWater).
 */
data class Water(
    var id: Long,
    var groupId: Long,
    var waterInfo: String,
    var UUID: String? = null,
    var locate: Int = 0,
    var margins: MutableList<Int>? = mutableListOf(0, 0, 0, 0),
    var useBias: Boolean = false,
    var hBias: Float = 0F,
    var vBias: Float = 0F,
    var isPoster: Boolean = false
) {

    fun toBaseWaterBean(): BaseWaterBean {
        return WatermarkRegistry.createBean(this)
    }

    /**
     * Same rule as BaseWaterBean: by UUID when both have one, otherwise by id and group id.
     */
    override fun equals(other: Any?): Boolean {
        if (other is Water) {
            return if (!UUID.isNullOrEmpty() && !other.UUID.isNullOrEmpty()) {
                UUID == other.UUID
            } else {
                id == other.id && groupId == other.groupId
            }
        }
        return false
    }

    override fun hashCode(): Int {
        // Equal objects may match by UUID or by id and group id, so no field is common to all of them.
        return 0
    }
}
