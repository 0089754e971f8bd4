/*
 * Passes a throttled tap on to MainActivity.onShutterPressed. The interval check reads and writes
 * target.lastClickTime, not that of the clicked view v. Checkable targets are never throttled.
 */
package com.norsalor.camera.main

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.view.View
import android.widget.Checkable
import android.widget.ImageView

class MainActionClickListener(private val target: View, private val interval: Long, private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val currentTimeMillis = System.currentTimeMillis()
        if (currentTimeMillis - target.lastClickTime > interval || target is Checkable) {
            target.lastClickTime = currentTimeMillis

            activity.onShutterPressed()
        }
    }
}
