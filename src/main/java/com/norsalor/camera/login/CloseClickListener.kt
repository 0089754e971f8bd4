/*
 * Closes DialogAskUploadAlbum when its close icon is tapped, ignoring taps that come within the
 * debounce time of the last accepted one.
 */
package com.norsalor.camera.login

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.view.View
import android.widget.Checkable
import android.widget.ImageView

class CloseClickListener(private val clickedView: View, private val debounceTime: Long, private val album: DialogAskUploadAlbum) : View.OnClickListener {
    override fun onClick(v: View) {
        val currentClickTime = System.currentTimeMillis()
        val lastClickTime: Long = clickedView.lastClickTime
        if ((currentClickTime - lastClickTime) > debounceTime || clickedView is Checkable) {
            // The time is stored on the view only for accepted taps, so ignored taps do not extend
            // the window.
            clickedView.lastClickTime = currentClickTime
            val ivClose = clickedView as ImageView
            album.dismiss()
        }
    }
}
