/*
 * Handles the login button of LoginWrapActivity: a throttled tap starts login through the
 * activity's lazily created helper, whose callbacks decide where the page goes next.
 */
package com.norsalor.camera.login

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.view.View
import android.widget.Checkable

class LoginWrapButtonClickListener(
    private val clickedView: View,
    private val interval: Long,
    private val activity: LoginWrapActivity
) : View.OnClickListener {
    override fun onClick(view: View?) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - clickedView.lastClickTime > interval || clickedView is Checkable) {
            clickedView.lastClickTime = currentTime
            activity.loginHelper.login(activity)
        }
    }

}
