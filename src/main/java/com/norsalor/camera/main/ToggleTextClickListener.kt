/*
 * Flips shouldShowText on the activity's HomeBuildPicBean, then calls refreshBuildPicHint to
 * redraw the hint. The bean is changed in place, so later refreshes see the new value. With no
 * bean, an accepted tap does nothing.
 */
package com.norsalor.camera.main

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.view.View
import android.widget.Checkable
import com.norsalor.camera.net.bean.HomeBuildPicBean

class ToggleTextClickListener(private val target: View, private val interval: Long, private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val currentTimeMillis = System.currentTimeMillis()
        if (currentTimeMillis - target.lastClickTime > interval || target is Checkable) {
            target.lastClickTime = currentTimeMillis

            activity.buildPicBean?.let { bean: HomeBuildPicBean ->
                bean.shouldShowText = !bean.shouldShowText
                activity.refreshBuildPicHint()
            }
        }
    }
}
