package com.norsalor.camera.login

import android.view.View
import android.widget.Checkable
import android.widget.TextView
import com.norsalor.camera.activity.DaMaiWebActivity
import com.norsalor.camera.sp.AppConfigHolder
import com.ralnevia.base.kotlin_ext.getLastClickTime
import com.ralnevia.base.kotlin_ext.setLastClickTime

class UserAgreementClickListener(private val clickedView: View, private val debounceTime: Long, private val album: DialogAskUploadAlbum) : View.OnClickListener {
    override fun onClick(v: View) {
        val currentClickTime = System.currentTimeMillis()
        val lastClickTime: Long = clickedView.getLastClickTime()
        // Repeat taps within debounceTime are ignored. For example, with 800 ms a second tap at
        // 500 ms opens nothing.
        if ((currentClickTime - lastClickTime) > debounceTime || clickedView is Checkable) {
            clickedView.setLastClickTime(currentClickTime)
            val tvUserAgreement = clickedView as TextView
            // context!! throws if the dialog is no longer attached. The page URL comes from the
            // app config's agreement setting.
            DaMaiWebActivity.start(album.context!!,
                AppConfigHolder.getAppConfig().setting.agreement, "用户协议")
        }
    }
}
