/*
 * A BaseWaterBean from wId and gId, plus an optional WaterGroup list.
 */
package com.norsalor.camera.watermask.bean

import com.norsalor.camera.database.WaterGroup

class WaterInfoBean(
    var wId: Long,
    var gId: Long
) : BaseWaterBean(wId, gId) {
    var waterGroupList: List<WaterGroup?>? = null
}
