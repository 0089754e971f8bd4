/*
 * A flower-text list entry that adds an icon to WaterFlowerTextBean and can hand back a plain bean
 * for use outside the list.
 */
package com.norsalor.camera.watermask.rv

import androidx.annotation.Keep

import com.norsalor.camera.watermask.bean.WaterFlowerTextBean

@Keep
data class FlowerTextItem(var icon: String = "") : WaterFlowerTextBean(100L, 0L) {

    fun getWaterFlowerTextBean(): WaterFlowerTextBean {
        // For a positive type, a fresh bean copies only content and type; any other type returns
        // deepCopy.
        return if (this.type > 0) {
            WaterFlowerTextBean(100L, 0L).apply {
                content = this@FlowerTextItem.content
                type = this@FlowerTextItem.type
            }
        } else {
            this.deepCopy()
        }
    }

}
