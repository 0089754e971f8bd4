/*
 * Debounces taps on the top shoot entry against target's stored click time and lets Checkable
 * targets through. An accepted tap saves the time, tracks the event and opens MainActivity.
 */
package com.norsalor.camera.home

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.view.View
import android.widget.Checkable

import app.util.TrackingState

class UpShootClickListener(v: View, private val minInterval: Long, val fragment: HomeMainPageFragment) : View.OnClickListener {
    private val target: View = v

    override fun onClick(v: View) {
        val currentTime = System.currentTimeMillis()
        val lastTime = target.lastClickTime
        if (currentTime - lastTime > minInterval || target is Checkable) {
            // 保存点击时间
            target.lastClickTime = currentTime

            TrackingState.trackEvent(fragment.context, "homepage_click_upShoot")
            // Empty json with the default type -111.
            fragment.openMainActivity("")
        }
    }

}
