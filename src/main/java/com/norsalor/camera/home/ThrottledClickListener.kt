/*
 * Closes the given activity on click, but only when more than intervalMillis have passed since the
 * last accepted click recorded in targetView's lastClickTime. A Checkable target always passes the
 * check.
 */
package com.norsalor.camera.home

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.view.View
import android.widget.Checkable

internal class ThrottledClickListener(
    private val targetView: View,
    private val intervalMillis: Long,
    private val activity: HomeSingleTypeListActivity
) : View.OnClickListener {

    override fun onClick(view: View) {
        val currentTimeMillis = System.currentTimeMillis()
        if (currentTimeMillis - targetView.lastClickTime > intervalMillis || targetView is Checkable) {
            targetView.lastClickTime = currentTimeMillis
            activity.finish()
        }
    }
}
