/*
 * Shows a one-time hint on the watermark container that points to the color card. It then clears
 * the first-use flag, so the isFirstUseColorCard check in WaterGroupCallback stops scheduling this
 * hint.
 */
package com.norsalor.camera.main

import app.settings.AppConfigStore
import com.norsalor.camera.R
import com.norsalor.camera.base.GuidePopWindow
import com.norsalor.camera.watermask.WatermarkViewGroup

class ColorCardGuideRunnable(private val callback: WaterGroupCallback) : Runnable {
    override fun run() {
        val activity = callback.activity
        GuidePopWindow(
            activity,
            activity.findViewById<WatermarkViewGroup>(R.id.waterCons),
            true,
            "color_card"
        )
            .showHintFor("点击色卡可以选择更多颜色哦～")
        AppConfigStore.setFirstUseColorCard(false)
    }
}
