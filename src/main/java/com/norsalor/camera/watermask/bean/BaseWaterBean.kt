package com.norsalor.camera.watermask.bean

import com.norsalor.camera.database.Water
import com.google.gson.Gson

import java.io.Serializable

/**
 * Holds one watermark item. l, t, r and b are saved edges, and all zero means no saved position.
 */
open class BaseWaterBean(
    var id: Long,
    var groupId: Long,
    var l: Int = 0,
    var r: Int = 0,
    var b: Int = 0,
    var t: Int = 0,
    var UUID: String? = null,
    var locate: Int = 0,
    var margins: List<Int>? = listOf(0, 0, 0, 0),
    var useBias: Boolean = false,
    var hBias: Float = 0F,
    var vBias: Float = 0F,
    var isPoster: Boolean = false
) : Serializable {

    /**
     * Gson serializes the runtime class, so subclass fields go into the JSON too.
     */
    open fun toWater(): Water {
        return Water(
            id, groupId, Gson().toJson(this), UUID,
            locate, margins?.toMutableList(), useBias, hBias, vBias, isPoster
        )
    }

    /**
     * Compares by UUID when both beans have one, otherwise by id and group id.
     */
    override fun equals(other: Any?): Boolean {
        if (other is BaseWaterBean) {
            // An empty UUID counts as missing, and the comparison falls back to the ids.
            if (!UUID.isNullOrEmpty() && !other.UUID.isNullOrEmpty()) {
                return this.UUID == other.UUID
            } else {
                return this.id == other.id && groupId == other.groupId
            }
        }
        return false
    }

    /**
     * Equal beans may share only a UUID or only the ids, so no field hashes them alike.
     */
    override fun hashCode(): Int {
        return 0
    }

    fun isPosEmpty(): Boolean {
        return l == 0 && r == 0 && b == 0 && t == 0
    }
}
