/*
 * Handles the deny text of DialogAskUploadAlbum with the same debounce as the dialog's other
 * listeners.
 */
package com.norsalor.camera.login

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.view.View
import android.widget.Checkable
import android.widget.TextView

class DenyClickListener(private val clickedView: View, private val debounceTime: Long, private val album: DialogAskUploadAlbum) : View.OnClickListener {
    override fun onClick(v: View) {
        val currentClickTime = System.currentTimeMillis()
        val lastClickTime: Long = clickedView.lastClickTime
        if ((currentClickTime - lastClickTime) > debounceTime || clickedView is Checkable) {
            clickedView.lastClickTime = currentClickTime
            val tvDeny = clickedView as TextView
            // Dismissing does not count as a cancel, so onCancel does not fire and deny is invoked
            // once, here.
            album.dismiss()
            album.deny()
        }
    }
}
