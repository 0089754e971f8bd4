package com.norsalor.camera.main

import android.view.View
import android.widget.Checkable
import android.widget.LinearLayout
import app.filter.popup.FilterPopup
import ext.view.click.ClickUtils

/**
 * Shows a new filter popup on each accepted click.
 */
class OpenPanelClickListener(private val target: View, private val interval: Long, private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val currentTimeMillis = System.currentTimeMillis()
        if (currentTimeMillis - ClickUtils.getLastClickTime(target) > interval || target is Checkable) {
            ClickUtils.setLastClickTime(target, currentTimeMillis)

            // Throws ClassCastException unless target is a LinearLayout.
            target as LinearLayout
            FilterPopup(activity).show()
        }
    }
}
