/*
 * Shows MainIconDialog for the shooting page icon on a throttled tap and passes along the
 * activity's watermark view model. If shootPageIconBean is null, the tap's time is still recorded
 * but nothing opens.
 */
package com.norsalor.camera.main

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.view.View
import android.widget.Checkable
import com.norsalor.camera.net.bean.ShootPageIconBean

class ShootPageIconClickListener(private val target: View, private val interval: Long, private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val currentTimeMillis = System.currentTimeMillis()
        if (currentTimeMillis - target.lastClickTime > interval || target is Checkable) {
            target.lastClickTime = currentTimeMillis

            activity.shootPageIconBean?.let { bean: ShootPageIconBean ->
                MainIconDialog.show(activity, bean, activity.watermarkVM)
            }
        }
    }
}
