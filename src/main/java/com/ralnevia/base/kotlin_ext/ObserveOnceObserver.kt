package com.ralnevia.base.kotlin_ext

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

// Hands the first value to observer, then unregisters itself from liveData.
class ObserveOnceObserver : Observer<Any> {
    lateinit var observer: Observer<Any>
    lateinit var liveData: LiveData<Any>
    /**
     * Both lateinit fields must be set first. If observer throws, removal is skipped and it stays
     * registered.
     */
    override fun onChanged(t: Any?) {
        observer.onChanged(t)
        liveData.removeObserver(this)
    }
}
