package com.ralnevia.base.kotlin_ext

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

// Observes liveData for as long as owner's lifecycle is active.
fun <T> observeLiveData(owner: LifecycleOwner, liveData: LiveData<T>, observer: Observer<T>) {
    liveData.observe(owner, observer)
}
