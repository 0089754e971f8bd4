/*
 * Opens the user agreement in DaMaiWebActivity when its link in DialogAskUploadAlbum is tapped,
 * subject to the same debounce as the dialog's other listeners.
 */
package com.norsalor.camera.login

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.view.View
import android.widget.Checkable
import android.widget.TextView
import com.norsalor.camera.activity.DaMaiWebActivity
import app.settings.AppConfigStore

class UserAgreementClickListener(private val clickedView: View, private val debounceTime: Long, private val album: DialogAskUploadAlbum) : View.OnClickListener {
    override fun onClick(v: View) {
        val currentClickTime = System.currentTimeMillis()
        val lastClickTime: Long = clickedView.lastClickTime
        if ((currentClickTime - lastClickTime) > debounceTime || clickedView is Checkable) {
            clickedView.lastClickTime = currentClickTime
            val tvUserAgreement = clickedView as TextView
            // The URL comes from AppConfigStore at tap time, and album.context!! throws when the
            // fragment has been detached from its activity.
            DaMaiWebActivity.launch(album.context!!,
                AppConfigStore.getConfigDetail().setting.agreement, "用户协议")
        }
    }
}
