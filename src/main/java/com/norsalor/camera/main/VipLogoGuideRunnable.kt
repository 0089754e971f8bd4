/*
 * Shows a one-time hint next to the given VIP logo view. It then clears the first-use flag, so
 * WaterGroupCallback does not schedule this hint again.
 */
package com.norsalor.camera.main

import android.view.View
import app.settings.AppConfigStore
import com.norsalor.camera.base.GuideLeftPopWindow

class VipLogoGuideRunnable(private val target: View, private val callback: WaterGroupCallback) : Runnable {
    override fun run() {
        GuideLeftPopWindow(callback.activity, target, "vip_logo")
            .showHint("点击修改专属logo")
        AppConfigStore.setFirstUseVipLogo(false)
    }
}
