/*
 * Debounces banner taps: onBannerClick runs only when more than minInterval ms have passed since
 * target's stored click time, or when target is Checkable, and each accepted tap saves the new
 * time.
 */
package com.norsalor.camera.home

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.view.View
import android.widget.Checkable


class BannerClickListener(v: View, private val minInterval: Long, val fragment: HomeMainPageFragment) : View.OnClickListener {
    private val target: View = v

    override fun onClick(v: View) {
        val currentTime = System.currentTimeMillis()
        val lastTime = target.lastClickTime
        if (currentTime - lastTime > minInterval || target is Checkable) {
            // 保存点击时间
            target.lastClickTime = currentTime

            fragment.onBannerClick()
        }
    }

}
