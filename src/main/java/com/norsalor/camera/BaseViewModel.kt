/*
 * Keeps one aspect-ratio choice in a companion LiveData that every instance shares. widthForRatio
 * stores the chosen ratio and returns a pixel length derived from screen width, and getAspectScale
 * later reads that stored ratio back as a width-to-height factor.
 */
package com.norsalor.camera

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

class BaseViewModel(private val app: Application) : AndroidViewModel(app) {

    enum class AspectRatio {
        WH11, WH34, WH916
    }

    fun widthForRatio(radio: AspectRatio): Int {
        ratioLiveData.value = radio

        val dm = app.applicationContext.resources.displayMetrics
        val realW = dm.widthPixels
        // 根据比例由屏幕宽度换算长度
        val width = when (radio) {
            AspectRatio.WH11 -> realW
            // The division happens first in integer math, so a 1080-pixel-wide screen gives 1080 /
            // 3 * 4 = 1440.
            AspectRatio.WH34 -> realW / 3 * 4
            AspectRatio.WH916 -> realW / 9 * 16
        }
        return width.toInt()
    }


    fun getAspectScale(): Float {
        // WH34 and a never-set (null) ratio both fall through to 0.75.
        var aspetRatio = 0.75f
        when (ratioLiveData.value) {
            AspectRatio.WH11 -> aspetRatio = 1f
            AspectRatio.WH916 -> aspetRatio = 0.5625f
            else -> {}
        }
        return aspetRatio
    }


    companion object {
        private var ratioLiveData = MutableLiveData<AspectRatio>()
        fun getRatioLiveData() = ratioLiveData
    }


}
