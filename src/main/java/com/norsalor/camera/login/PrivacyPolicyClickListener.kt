/*
 * Opens the privacy policy from DialogAskUploadAlbum in DaMaiWebActivity, after the same debounce
 * check as the dialog's other listeners.
 */
package com.norsalor.camera.login

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.view.View
import android.widget.Checkable
import android.widget.TextView
import com.norsalor.camera.activity.DaMaiWebActivity
import app.settings.AppConfigStore

class PrivacyPolicyClickListener(private val clickedView: View, private val debounceTime: Long, private val album: DialogAskUploadAlbum) : View.OnClickListener {
    override fun onClick(v: View) {
        val currentClickTime = System.currentTimeMillis()
        val lastClickTime: Long = clickedView.lastClickTime
        if ((currentClickTime - lastClickTime) > debounceTime || clickedView is Checkable) {
            clickedView.lastClickTime = currentClickTime
            val tvPrivacyPolicy = clickedView as TextView
            // The URL is read from AppConfigStore at tap time. album.context!! throws if the
            // fragment is detached.
            DaMaiWebActivity.launch(album.context!!,AppConfigStore.getConfigDetail().setting.private_policy,"隐私政策")
        }
    }
}
