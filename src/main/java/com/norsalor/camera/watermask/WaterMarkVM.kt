package com.norsalor.camera.watermask

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.settings.CameraSettings
import app.settings.UserManager
import app.settings.VipLogoConfig
import app.settings.WaterManager
import app.watermask.edit.VipLogoEditPanel
import com.norsalor.camera.database.WaterGroup
import com.norsalor.camera.watermask.bean.WaterVipLogoBean
import d.q.a.f_2

class WaterMarkVM : ViewModel() {

    val groupLiveData = MutableLiveData<WaterGroup?>()
    val emptyLiveData = MutableLiveData<Boolean?>()
    val vipLiveData = MutableLiveData<Boolean>()
    /**
     * Mutates the given group: merges the selected waters, then adds or removes id 102 to match
     * the stored VIP logo. A null or resulting empty group clears the watermark.
     */
    fun applyWaterGroup(waterGroup: WaterGroup?) {
        if (waterGroup != null) {
            //组合
            for (w in WaterManager.instance.selectedWaters) {
                if (!waterGroup.waters.contains(w)) waterGroup.waters.add(w)
            }
            //应用vip水印
            val logoBean = WaterManager.instance.vipLogo
            if (logoBean == null) {
                val index: Int = waterGroup.containWaterId(102)
                if (index != -1) {
                    waterGroup.waters.removeAt(index)
                }
            } else {
                val index: Int = waterGroup.containWaterId(102)
                if (index == -1) waterGroup.waters.add(logoBean.toWater())
            }
        }
        // Runs after the logo sync, so a disabled VIP feature removes id 102 even when a logo is
        // stored.
        if (waterGroup != null && !WaterManager.instance.isVipFeatureEnabled) {
            val index: Int = waterGroup.containWaterId(102)
            if (index != -1) {
                waterGroup.waters.removeAt(index)
            }
        }
        if (waterGroup == null || waterGroup.waters.isEmpty()) {
            removeWaterMark()
        } else {
            WaterManager.instance.saveLastUsedGroup(waterGroup)
            this.groupLiveData.setValue(waterGroup)
            this.emptyLiveData.setValue(false)

        }

        f_2.b("asdasdasd:changeSelWaterGroup: " + waterGroup)
    }

    fun showVipLogoDialog(context: Context) {
        // With id 102 already in use, a tap toggles vipLiveData instead of opening the editor.
        if (WaterManager.instance.containsWater102()) {
            vipLiveData.setValue(!(vipLiveData.getValue() ?: false))
            return
        }
        // Assumes vipLogos holds at least one entry.
        val bean = VipLogoConfig.instance.vipLogos[0] as WaterVipLogoBean
        val editPopup = VipLogoEditPanel(context, bean)
        editPopup.show2(object : IEditPopListener() {
            override fun onDismiss() {
            }

            override fun saveData() {
                // Saving does nothing for non-VIP users.
                if (UserManager.instance.isVip) {
                    CameraSettings.setIsShowLogo(true)
                    WaterManager.instance.saveVipLogo(bean)
                    val group = WaterManager.instance.createLogoGroup()
                    group.waters = mutableListOf(
                        bean.toWater()
                    )

                    WaterManager.instance.addWaters(group.createWatersUUID(), false)
                    val tempGroup: WaterGroup
                    // The logo group is used alone when it cannot join others or nothing was
                    // applied before, clearing the selection unless it is that same group;
                    // otherwise the logo joins the last used group.
                    if (!group.supportAdd || WaterManager.instance.lastUsedWaterGroup == null) {
                        val lastGroup = WaterManager.instance.lastUsedWaterGroup
                        if (lastGroup == null || group.id != lastGroup.id) {
                            WaterManager.instance.clearSelection()
                        }
                        tempGroup = group
                    } else {
                        tempGroup = WaterManager.instance.lastUsedWaterGroup!!
                    }
                    applyWaterGroup(tempGroup)
                }
            }

            override fun clearCuurView() {
            }
        })
    }

    fun removeWaterMark() {
        emptyLiveData.setValue(true)
        groupLiveData.setValue(null)
        WaterManager.instance.selectedWaters.clear()
        WaterManager.instance.saveLastUsedGroup(null)
        WatermarkDialog.instance.resetSelection()
        // With the VIP feature on, clearing leaves the logo group applied.
        if (WaterManager.instance.isVipFeatureEnabled) applyWaterGroup(WaterManager.instance.createLogoGroup())
        f_2.b("asdasdasd: removeWaterMark run")
    }
}
