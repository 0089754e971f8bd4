/*
 * Publishes a design event number through LiveData, starting at -1.
 */
package com.norsalor.camera.vms

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class WaterMarkViewModel : ViewModel() {
    val designEvent = MutableLiveData(-1) // -1 默认

}
