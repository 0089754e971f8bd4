/*
 * Rotates the watermark container to 0 and sizes it to the preview's width and height. Those sizes
 * are read when the task runs, not when it is posted.
 */
package com.norsalor.camera.main

import com.norsalor.camera.R
import com.norsalor.camera.watermask.WatermarkViewGroup

class MeasureWatermarkRunnable(private val callback: WaterGroupCallback) : Runnable {
    override fun run() {
        callback.activity.findViewById<WatermarkViewGroup>(R.id.waterCons).rotateTo(
            0,
            callback.activity.gpuImagePreview.width,
            callback.activity.gpuImagePreview.height
        )
    }
}
