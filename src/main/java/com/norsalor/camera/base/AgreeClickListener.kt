/*
 * Handles the agree tap. Once past the throttle, a logged-in user or a set examining flag closes
 * the dialog and runs the agree action. Anyone else is sent to login.
 */
package com.norsalor.camera.base

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.view.View
import android.widget.Checkable
import android.widget.TextView

import app.settings.AppConfigStore
import app.settings.TokenManager

class AgreeClickListener(private val target: View, private val interval: Long, private val album: DialogAskUploadAlbum) : View.OnClickListener {

    override fun onClick(v: View) {
        val curTime = System.currentTimeMillis()
        // With interval 800, a tap 500 ms after the last accepted one is dropped. Checkable views
        // skip this check.
        if (curTime - target.lastClickTime > interval || target is Checkable) {
            target.lastClickTime = curTime
            (target as TextView).run {
                if (TokenManager.isLoggedIn() || AppConfigStore.getConfigDetail().setting.examining) {
                    album.dismiss()
                    album.agreeAction()
                } else {
                    album.startLoginActivity()
                }
            }
        }
    }

    }
