/*
 * Decides which watermark group is active and publishes it through LiveData. applyWaterGroup
 * merges the current watermark list into a group and adds or drops the entry with id 102 based on
 * the saved VIP logo and the feature switch. It then saves and publishes the group, or falls back
 * to removeWaterMark. removeWaterMark clears all state and may reapply a logo group through
 * applyWaterGroup. showVipLogoDialog's save path also ends in applyWaterGroup.
 */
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
import com.orhanobut.logger.Logger

class WaterMarkVM : ViewModel() {

    /**
     * Null means no watermark is shown. It is set together with emptyLiveData.
     */
    val groupLiveData = MutableLiveData<WaterGroup?>()
    val emptyLiveData = MutableLiveData<Boolean>()
    /**
     * Toggled on each request while an id 102 entry exists. An unset value counts as false, so the
     * first toggle yields true.
     */
    val vipLiveData = MutableLiveData<Boolean>()
    fun applyWaterGroup(waterGroup: WaterGroup?) {
        if (waterGroup != null) {
            //组合
            for (w in WaterManager.getListWatermark()) {
                // The contains check skips entries already in the group, and new ones are appended
                // at the end.
                if (!waterGroup.waters.contains(w)) waterGroup.waters.add(w)
            }
            //应用vip水印
            val logoBean = WaterManager.getVipLogo()
            if (logoBean == null) {
                // -1 means the group has no id 102 entry, otherwise this is its index.
                val index: Int = waterGroup.containWaterId(102)
                if (index != -1) {
                    waterGroup.waters.removeAt(index)
                }
            } else {
                val index: Int = waterGroup.containWaterId(102)
                if (index == -1) waterGroup.waters.add(logoBean.toWater())
            }
        }
        // This runs after the logo check, so turning the feature off removes the 102 entry even if
        // it was just added.
        if (waterGroup != null && !WaterManager.isVipFeatureEnabled()) {
            val index: Int = waterGroup.containWaterId(102)
            if (index != -1) {
                waterGroup.waters.removeAt(index)
            }
        }
        // A null group, or one emptied by the removals above, clears everything instead of
        // publishing an empty group.
        if (waterGroup == null || waterGroup.waters.isEmpty()) {
            removeWaterMark()
        } else {
            WaterManager.saveLastUsedGroup(waterGroup)
            this.groupLiveData.setValue(waterGroup)
            this.emptyLiveData.setValue(false)

        }

        Logger.d("asdasdasd:changeSelWaterGroup: " + waterGroup)
    }

    fun showVipLogoDialog(context: Context) {
        if (WaterManager.containsWater102()) {
            vipLiveData.setValue(!(vipLiveData.getValue() ?: false))
            return
        }
        // Always edits the first configured logo.
        val bean = VipLogoConfig.getVipLogos()[0] as WaterVipLogoBean
        val editPopup = VipLogoEditPanel(context, bean)
        editPopup.show2(object : IEditPopListener() {
            override fun onDismiss() {
            }

            override fun saveData() {
                // Saving only takes effect for VIP users, otherwise nothing changes.
                if (UserManager.isVip()) {
                    CameraSettings.setShowLogo(true)
                    WaterManager.saveVipLogo(bean)
                    val group = WaterManager.createLogoGroup()
                    group.waters = mutableListOf(
                        bean.toWater()
                    )

                    WaterManager.addWaters(group.createWatersUUID(), false)
                    val tempGroup: WaterGroup
                    // When the logo group cannot be combined with others, or there is no last
                    // group, the selection is cleared unless the last group has the same id, and
                    // the logo group is applied alone. Otherwise the last used group is
                    // re-applied.
                    if (!group.supportAdd || WaterManager.getLastUsedWaterGroup() == null) {
                        val lastGroup = WaterManager.getLastUsedWaterGroup()
                        if (lastGroup == null || group.id != lastGroup.id) {
                            WaterManager.clearSelection()
                        }
                        tempGroup = group
                    } else {
                        tempGroup = WaterManager.getLastUsedWaterGroup()!!
                    }
                    applyWaterGroup(tempGroup)
                }
            }

            override fun clearCuurView() {
            }
        })
    }

    /**
     * LiveData is updated first, then the watermark list, the saved group and the dialog selection
     * are reset.
     */
    fun removeWaterMark() {
        emptyLiveData.setValue(true)
        groupLiveData.setValue(null)
        WaterManager.getListWatermark().clear()
        WaterManager.saveLastUsedGroup(null)
        WatermarkDialog.selection.reset()
        // With the VIP feature on, the empty state is followed by applying a fresh logo group.
        if (WaterManager.isVipFeatureEnabled()) applyWaterGroup(WaterManager.createLogoGroup())
        Logger.d("asdasdasd: removeWaterMark run")
    }
}
