package com.norsalor.camera.watermask.sticker

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.view.View
import android.widget.Checkable

// Closes the dialog; clicks within [interval] ms of the last one are ignored.
class CloseClickListener(private val view: View, private val interval: Long, private val dialog: AddStickerDialog) : View.OnClickListener {

    override fun onClick(v: View) {
        val time = System.currentTimeMillis()
        // A Checkable view skips the interval. selectedSticker is left as is, so a sticker already
        // chosen is still applied on dismiss.
        if (time - view.lastClickTime > interval || view is Checkable) {
            view.lastClickTime = time
            dialog.dismiss()
        }
    }
}
