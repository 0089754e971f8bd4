/*
 * Handles the deny tap. A tap within the interval of the last accepted one is ignored unless the
 * view is Checkable. Otherwise the dialog closes and its deny action runs, with no login check.
 */
package com.norsalor.camera.base

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.view.View
import android.widget.Checkable
import android.widget.TextView


class DenyClickListener(private val target: View, private val interval: Long, private val album: DialogAskUploadAlbum) : View.OnClickListener {

    override fun onClick(v: View) {
        System.currentTimeMillis().let { curTime ->
            if (curTime - target.lastClickTime > interval || target is Checkable) {
                target.lastClickTime = curTime
                (target as TextView).run {
                    album.dismiss()
                    album.denyAction()
                }
            }
        }
    }

}
