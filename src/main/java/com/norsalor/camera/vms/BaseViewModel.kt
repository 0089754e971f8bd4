/*
 * Base view model that, when cleared, cancels its coroutine scope and drops every message queued
 * on its main-thread handler.
 */
package com.norsalor.camera.vms

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.cancel

open class BaseViewModel(app: Application) : AndroidViewModel(app) {

    protected val TAG by lazy { this.javaClass.simpleName }
    /**
     * Built lazily, so onCleared creates the handler if nothing used it before.
     */
    private val mainHandler by lazy(MainHandlerProvider)

    override fun onCleared() {
        super.onCleared()
        viewModelScope.cancel()
        mainHandler.removeCallbacksAndMessages(null)
    }

}
