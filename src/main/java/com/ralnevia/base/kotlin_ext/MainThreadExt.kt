package com.ralnevia.base.kotlin_ext

import android.os.Handler
import android.os.Looper

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

// Posts block to the main thread, also when called from it.
fun runOnMainThread(block: () -> Unit) {
    mainHandler.post(block)
}

// Drops every block posted through runOnMainThread that has not run yet.
fun cancelMainThreadTasks() {
    mainHandler.removeCallbacksAndMessages(null)
}
