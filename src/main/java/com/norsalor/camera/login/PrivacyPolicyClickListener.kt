package com.norsalor.camera.login

import android.view.View
import android.widget.Checkable
import android.widget.TextView
import com.norsalor.camera.activity.DaMaiWebActivity
import com.norsalor.camera.sp.AppConfigHolder
import com.ralnevia.base.kotlin_ext.getLastClickTime
import com.ralnevia.base.kotlin_ext.setLastClickTime

class PrivacyPolicyClickListener(private val clickedView: View, private val debounceTime: Long, private val album: DialogAskUploadAlbum) : View.OnClickListener {
    override fun onClick(v: View) {
        val currentClickTime = System.currentTimeMillis()
        val lastClickTime: Long = clickedView.getLastClickTime()
        // Repeat taps within debounceTime are ignored, so two quick taps open the page once.
        if ((currentClickTime - lastClickTime) > debounceTime || clickedView is Checkable) {
            clickedView.setLastClickTime(currentClickTime)
            val tvPrivacyPolicy = clickedView as TextView
            // context!! throws once the dialog is detached. The URL is the app config's
            // private_policy setting.
            DaMaiWebActivity.start(album.context!!,AppConfigHolder.getAppConfig().setting.private_policy,"隐私政策")
        }
    }
}
