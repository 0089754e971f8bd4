/*
 * Opens the filter popup on a throttled tap. A new FilterPopup is built for each accepted tap, so
 * no popup object is reused between openings. Checkable targets skip the interval check.
 */
package com.norsalor.camera.main

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.view.View
import android.widget.Checkable
import android.widget.LinearLayout
import app.filter.popup.FilterPopup

class OpenPanelClickListener(private val target: View, private val interval: Long, private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val currentTimeMillis = System.currentTimeMillis()
        if (currentTimeMillis - target.lastClickTime > interval || target is Checkable) {
            target.lastClickTime = currentTimeMillis

            FilterPopup(activity).showPopup()
        }
    }
}
