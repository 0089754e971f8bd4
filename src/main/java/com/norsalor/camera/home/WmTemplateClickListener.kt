/*
 * Debounces taps on the watermark template entry against target's stored click time and lets
 * Checkable targets through. An accepted tap saves the time, tracks the event and opens
 * MainActivity.
 */
package com.norsalor.camera.home

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.view.View
import android.widget.Checkable

import app.util.TrackingState

class WmTemplateClickListener(v: View, private val minInterval: Long, val fragment: HomeMainPageFragment) : View.OnClickListener {
    private val target: View = v

    override fun onClick(v: View) {
        val currentTime = System.currentTimeMillis()
        val lastTime = target.lastClickTime
        if (currentTime - lastTime > minInterval || target is Checkable) {
            // 保存点击时间
            target.lastClickTime = currentTime

            // 水印
            TrackingState.trackEvent(fragment.context, "homepage_click_wmTemplate")
            // Type -1 with the default json "only_open".
            fragment.openMainActivity(type = -1)
        }
    }

}
