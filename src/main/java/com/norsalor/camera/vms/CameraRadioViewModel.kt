/*
 * Keeps the chosen camera aspect ratio in LiveData shared by all instances. The companion getters
 * derive ratios from it, and getWidthForRatio stores a new choice and turns it into pixels.
 */
package com.norsalor.camera.vms

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

open class CameraRadioViewModel(private val app: Application) : AndroidViewModel(app) {

    companion object {
        /**
         * Height over width. A null value or WH34 falls through to 4/3.
         */
        val ratioValue: Float get() {
            return when (radioLiveData.value) {
                AspectRatio.WH11 -> 1f
                AspectRatio.WH916 -> 16/9f
                else -> 4/3f
            }
        }
        /**
         * Width over height, the inverse of ratioValue.
         */
        val scaleValue: Float get() {
            return when (radioLiveData.value) {
                AspectRatio.WH11 -> 1f
                AspectRatio.WH916 -> 9/16f
                else -> 3/4f
            }
        }
        /**
         * Null until getWidthForRatio first sets it.
         */
        val radioLiveData = MutableLiveData<AspectRatio>()
    }
    /**
     * Returns screen width times height/width. A 1080 px screen gives 1080 for WH11, 1440 for WH34
     * and 1920 for WH916.
     */
    fun getWidthForRatio(radio: AspectRatio): Int {
        radioLiveData.value = radio
        val appContext = app.applicationContext
        val screenWidth = appContext.resources.displayMetrics.widthPixels
        return when (radio) {
            AspectRatio.WH11 -> screenWidth
            AspectRatio.WH34 -> {
                // The division happens first, so 1081 / 3 = 360, which gives 1440.
                val height = screenWidth / 3 * 4
                height
            }
            AspectRatio.WH916 -> {
                val height = screenWidth / 9 * 16
                height
            }
        }
    }

    enum class AspectRatio {
        WH11,
        WH34,
        WH916
    }

}
