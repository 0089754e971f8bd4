/*
 * Handles a newly chosen watermark group. It may hide the build-picture hint, fills and sizes the
 * watermark container, sets the camera aspect ratio, and may queue one onboarding guide. Every
 * task that touches the container is posted to that same view, and posted tasks run in order, so
 * filling the group runs before sizing and before the guide lookup. A null group changes nothing.
 */
package com.norsalor.camera.main

import app.settings.AppConfigStore
import app.settings.WaterManager
import com.norsalor.camera.R
import com.norsalor.camera.database.WaterGroup
import com.norsalor.camera.vms.CameraRadioViewModel
import com.norsalor.camera.watermask.WatermarkViewGroup

class WaterGroupCallback(val activity: MainActivity) : Function1<WaterGroup?, Unit> {
    override fun invoke(group: WaterGroup?) = onWaterGroupChanged(group)

    fun onWaterGroupChanged(group: WaterGroup?) {
        if (group != null) {
            // The hint stays when the group holds only the VIP logo.
            if (activity.buildPicBean != null && !group.onlyHasVipLogo()) {
                activity.hideBuildPicHint()
            }
        }
        if (group != null) {
            activity.findViewById<WatermarkViewGroup>(R.id.waterCons).post(
                ApplyWaterGroupRunnable(group, this)
            )


            // Sizing is queued only for a fixed override with a nonzero ratio, and only when the
            // preview already has a width above 0.
            if (WaterManager.isFixedOverride()
                && WaterManager.getRatio() != 0
                && activity.gpuImagePreview.width > 0
            ) {
                activity.findViewById<WatermarkViewGroup>(R.id.waterCons).post(MeasureWatermarkRunnable(this))
            }

            // When isOnlySupport34Mode holds, it takes precedence over getOneRatio, and
            // setCameraRatio is called with no argument.
            if (WaterManager.isOnlySupport34Mode()) {
                activity.setCameraRatio()
            } else if (WaterManager.getOneRatio() != 0) {
                // 1 selects WH11, 2 selects WH34 and 3 selects WH916. Any other nonzero value
                // leaves the ratio unchanged.
                when (WaterManager.getOneRatio()) {
                    1 -> activity.setCameraRatio(CameraRadioViewModel.AspectRatio.WH11)
                    2 -> activity.setCameraRatio(CameraRadioViewModel.AspectRatio.WH34)
                    3 -> activity.setCameraRatio(CameraRadioViewModel.AspectRatio.WH916)
                }
            }

            // Show onboarding guides
            // containWaterId gives -1 when the id is absent. At most one guide shows per call, and
            // the color card guide comes first.
            if (AppConfigStore.isFirstUseColorCard && group.containWaterId(103) != -1) {
                activity.findViewById<WatermarkViewGroup>(R.id.waterCons).post(ColorCardGuideRunnable(this))
            } else if (WaterManager.containsWater102() && AppConfigStore.isFirstUseVipLogo) {
                // The logo's view is made by ApplyWaterGroupRunnable, posted above: look it up after that.
                val waterCons = activity.findViewById<WatermarkViewGroup>(R.id.waterCons)
                waterCons.post {
                    val vipLogoView = waterCons.getVipLogoView()
                    // If the container has no VIP logo view, the guide is skipped and the
                    // first-use flag stays set, so the guide can still appear on a later group
                    // change.
                    vipLogoView?.post(VipLogoGuideRunnable(vipLogoView, this))
                }
            }
        }
    }
}
