/*
 * Handles the user agreement link with the same throttle. The agreement URL is read from the app
 * config at tap time, not when the listener is built, so a config change made later is picked up.
 */
package com.norsalor.camera.base

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.view.View
import android.widget.Checkable
import android.widget.TextView

import app.settings.AppConfigStore

class UserAgreementClickListener(private val target: View, private val interval: Long, private val album: DialogAskUploadAlbum) : View.OnClickListener {

    override fun onClick(v: View) {
        System.currentTimeMillis().let { curTime ->
            if (curTime - target.lastClickTime > interval || target is Checkable) {
                target.lastClickTime = curTime
                (target as TextView).run {
                    album.startWebActivity(AppConfigStore.getConfigDetail().setting.agreement)
                }
            }
        }
    }

}
