/*
 * Fills the watermark container with the chosen group's watermarks. WaterGroupCallback posts it to
 * that container, so it runs on the container's message queue and not inside the callback.
 */
package com.norsalor.camera.main

import app.asset.WatermarkRegistry
import com.norsalor.camera.R
import com.norsalor.camera.database.WaterGroup
import com.norsalor.camera.watermask.WatermarkViewGroup

class ApplyWaterGroupRunnable(private val group: WaterGroup, private val callback: WaterGroupCallback) : Runnable {
    override fun run() {
        WatermarkRegistry.populateGroup(
            callback.activity.findViewById<WatermarkViewGroup>(R.id.waterCons),
            group, callback.activity
        )
    }
}
