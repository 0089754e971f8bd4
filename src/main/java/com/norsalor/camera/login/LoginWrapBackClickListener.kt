/*
 * Handles the back icon of LoginWrapActivity: a throttled tap finishes the page without setting a
 * result, so a caller waiting for one gets RESULT_CANCELED.
 */
package com.norsalor.camera.login

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.view.View
import android.widget.Checkable

class LoginWrapBackClickListener(
    private val clickedView: View,
    private val interval: Long,
    private val activity: LoginWrapActivity
) : View.OnClickListener {
    override fun onClick(view: View?) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - clickedView.lastClickTime > interval || clickedView is Checkable) {
            clickedView.lastClickTime = currentTime
            activity.finish()
        }
    }

}
