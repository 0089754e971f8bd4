/*
 * Leads from the shooting page to the photo collection, which needs a logged-in user. Each
 * accepted tap is first logged as a tracking event. It then either starts PhotoCollectionActivity
 * for a result or sends the user to login.
 */
package com.norsalor.camera.main

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.content.Intent
import android.view.View
import android.widget.Checkable
import app.settings.TokenManager
import app.util.TrackingState
import com.norsalor.camera.album.PhotoCollectionActivity

class PhotoCollectionClickListener(private val target: View, private val interval: Long, private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val currentTimeMillis = System.currentTimeMillis()
        if (currentTimeMillis - target.lastClickTime > interval || target is Checkable) {
            target.lastClickTime = currentTimeMillis

            // This is tracked before the login check, so the tap is counted whether or not the
            // user is logged in.
            TrackingState.trackEvent(activity, "shootPage_click_damai")
            if (TokenManager.isLoggedIn()) {
                val intent: Intent = Intent(activity, PhotoCollectionActivity::class.java)
                // The result returns to MainActivity under request code 666.
                activity.startActivityForResult(
                    intent,
                    666
                )
            } else {
                activity.gotoLogin()
            }
        }
    }
}
