/*
 * Debounces taps on the moments entry: when more than minInterval ms have passed since target's
 * stored click time, or target is Checkable, it saves the time, tracks the event and opens
 * HomeSingleTypeListActivity.
 */
package com.norsalor.camera.home

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.content.Intent
import android.view.View
import android.widget.Checkable

import app.util.TrackingState

class MomentsClickListener(v: View, private val minInterval: Long, val fragment: HomeMainPageFragment) : View.OnClickListener {
    private val target: View = v

    override fun onClick(v: View) {
        val currentTime = System.currentTimeMillis()
        val lastTime = target.lastClickTime
        if (currentTime - lastTime > minInterval || target is Checkable) {
            // 保存点击时间
            target.lastClickTime = currentTime

            // 朋友圈文案
            TrackingState.trackEvent(fragment.context, "homepage_click_momentsMaterial")
            Intent(fragment.context, HomeSingleTypeListActivity::class.java).apply {
                // Type 3 is the category that the home list treats as copyable moments text.
                putExtra("type", 3)
                fragment.startActivity(this)
            }
        }
    }

}
