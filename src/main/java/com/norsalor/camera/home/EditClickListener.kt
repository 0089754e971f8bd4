/*
 * Debounces taps on the top edit entry against target's stored click time, and lets Checkable
 * targets through. An accepted tap saves the time, tracks homepage_click_edit and calls the
 * fragment's openMatisseWithPermission extension.
 */
package com.norsalor.camera.home

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.view.View
import android.widget.Checkable

import app.home.openMatisseWithPermission
import app.util.TrackingState

class EditClickListener(v: View, private val minInterval: Long, val fragment: HomeMainPageFragment) : View.OnClickListener {
    private val target: View = v

    override fun onClick(v: View) {
        val currentTime = System.currentTimeMillis()
        val lastTime = target.lastClickTime
        if (currentTime - lastTime > minInterval || target is Checkable) {
            // 保存点击时间
            target.lastClickTime = currentTime

            // 修图
            TrackingState.trackEvent(fragment.context, "homepage_click_edit")
            fragment.openMatisseWithPermission()
        }
    }

}
