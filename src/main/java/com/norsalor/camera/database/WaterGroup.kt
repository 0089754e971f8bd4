/*
 * Holds the state of one template group: its list of Water items, display and selection flags, a
 * fixed-ratio setting and the names of fonts it needs. Callers can look up a Water by id, check
 * whether every font is on the device, download the missing fonts in the background with a loading
 * dialog and a callback, and take an independent copy via a Gson JSON round trip.
 */
package com.norsalor.camera.database

import android.content.Context
import app.net.api.ApiManager
import app.util.CommonUtils
import app.util.LoadingDialogManager
import com.google.gson.Gson
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.UUID

data class WaterGroup(
    var id: Long,
    var waterGroupName: String,
    var isSelected: Boolean = false,
    var isSupSwitchMode: Boolean = false,
    var isDarkMode: Boolean = false,
    var waters: MutableList<Water> = arrayListOf(),
    var saveTime: Long = 0,
    var supportAdd: Boolean = false,
    var logoPos: MutableList<Float>? = null,
    var thumbImg: String = "",
    var isVip: Boolean = false,
    var vipShowImg: String = "",
    var isOnlySupport34: Boolean = false,
    var oneRatioSupport: Int = 0,
    var isFixed: Boolean = false,
    var posterBg: String? = null,
    var fontList: MutableList<String>? = null
) {
    /**
     * Returns the index of the first Water whose id matches, or -1 when none match; e.g. ids [5,
     * 9] searched for 9 give 1.
     */
    fun containWaterId(waterId: Long): Int {
        if (waters.isEmpty()) {
            return -1
        }
        waters.forEachIndexed { index, water ->
            if (water.id == waterId) {
                return index
            }
        }

        return -1
    }

    fun isAllFontContains(): Boolean {
        // A null or empty font list counts as all present; otherwise every name must resolve to a
        // non-empty path.
        if (fontList.isNullOrEmpty()) {
            return true
        }
        fontList!!.forEach {
            if (CommonUtils.findFontPath(it).isEmpty()) {
                return false
            }
        }
        return true
    }

    /**
     * 创建并赋值 UUID
     * */
    fun createWatersUUID(): List<Water> {
        // Only missing or blank UUIDs are replaced, so existing ones stay stable; the same list is
        // mutated and returned.
        waters.forEach {
            if (it.UUID.isNullOrEmpty()) {
                it.UUID = UUID.randomUUID().toString()
            }
        }
        return waters
    }

    /**
     * 是否是仅支持固定比例的模板
     * */
    fun hasFixedRatio(): Boolean {
        // For example, oneRatioSupport 2 with isOnlySupport34 false still gives true.
        return isOnlySupport34 || oneRatioSupport != 0
    }

    fun onlyHasVipLogo(): Boolean {
        return waters.size == 1 && waters[0].id == 102L
    }

    fun downloadAllFonts(context: Context, callback: DownloadCallback?) {
        LoadingDialogManager.showLoading(context, "下载素材中...")
        // Fonts download one at a time in GlobalScope, on the default dispatcher rather than the
        // caller's thread; the first empty path closes the dialog, calls onFailure and stops.
        GlobalScope.launch {
            val fonts = fontList.orEmpty()
            fonts.forEach {
                if (CommonUtils.findFontPath(it).isNullOrEmpty()) {
                    //没下载
                    val filePath = ApiManager.downloadFont(it, false, true, true)
                    if (filePath.isEmpty()) {
                        LoadingDialogManager.dismissLoading()
                        CommonUtils.logMessage("下载失败")
                        callback?.onFailure()
                        return@launch
                    }
                }
            }
            LoadingDialogManager.dismissLoading()
            CommonUtils.logMessage("下载完成")
            callback?.onSuccess()
        }
    }

    fun deepCopy(): WaterGroup {
        // The JSON round trip builds new nested objects, so the copy shares no Water list with
        // this one.
        val str = Gson().toJson(this)
        return Gson().fromJson(str, WaterGroup::class.java)
    }

    interface DownloadCallback {
        fun onSuccess()
        fun onFailure()
    }
}
