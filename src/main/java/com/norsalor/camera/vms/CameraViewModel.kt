/*
 * Holds camera screen state as LiveData with starting values: mode 0, video duration 0 seconds,
 * preview ratio 0.75 and flash off. Lens and camera start empty.
 */
package com.norsalor.camera.vms

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.norsalor.camera.beans.MediaObject

class CameraViewModel(application: Application) : BaseViewModel(application) {

    /**
     * A plain object, not LiveData, so changes to it notify no observer.
     */
    val captureObj = MediaObject()

    val currentLens = MutableLiveData<Any>()

    val currentMode = MutableLiveData(DEFAULT_MODE)

    val videoDurationSeconds = MutableLiveData(0)

    val captureSizePpi = MutableLiveData(11)

    val previewRatio = MutableLiveData(0.75f)

    val currentCamera = MutableLiveData<Any>()

    val flashStatus = MutableLiveData("FLASH_OFF")

    companion object {
        private const val DEFAULT_MODE = 0
    }

}
