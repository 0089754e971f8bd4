/*
 * Handles the agree button of DialogAskUploadAlbum. For a logged-in user it dismisses the dialog
 * and runs agree. Otherwise it starts login, and agree runs later from the dialog's
 * onActivityResult.
 */
package com.norsalor.camera.login

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.view.View
import android.widget.Button
import android.widget.Checkable
import app.settings.TokenManager

class AgreeClickListener(private val clickedView: View, private val debounceTime: Long, private val album: DialogAskUploadAlbum) : View.OnClickListener {
    override fun onClick(v: View) {
        val currentClickTime = System.currentTimeMillis()
        val lastClickTime: Long = clickedView.lastClickTime
        // With 800 ms, an accepted tap at 1000 ms followed by one at 1500 ms gives 500, which is
        // ignored; a tap at 1900 ms gives 900 and is accepted.
        if ((currentClickTime - lastClickTime) > debounceTime || clickedView is Checkable) {
            clickedView.lastClickTime = currentClickTime
            val btnAgree = clickedView as Button
            if (TokenManager.isLoggedIn()) {
                with(album){
                    dismiss()
                    agree()
                }
            } else {
                album.launchWeChatLogin()
            }
        }
    }
}
