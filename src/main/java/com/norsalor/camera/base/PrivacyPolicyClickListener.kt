/*
 * Handles the privacy policy link. A tap counts only if more than the interval has passed since
 * the last accepted one or the view is Checkable. It then opens the web screen on the policy URL
 * read from config.
 */
package com.norsalor.camera.base

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.view.View
import android.widget.Checkable
import android.widget.TextView

import app.settings.AppConfigStore

class PrivacyPolicyClickListener(private val target: View, private val interval: Long, private val album: DialogAskUploadAlbum) : View.OnClickListener {

    override fun onClick(v: View) {
        val curTime = System.currentTimeMillis()
        if (curTime - target.lastClickTime > interval || target is Checkable) {
            target.lastClickTime = curTime
            (target as TextView).run {
                album.startWebActivity(AppConfigStore.getConfigDetail().setting.private_policy)
            }
        }
    }

}
