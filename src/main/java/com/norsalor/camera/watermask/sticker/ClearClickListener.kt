package com.norsalor.camera.watermask.sticker

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.view.View
import android.widget.Checkable

// Drops the chosen sticker and closes the dialog; clicks within [interval] ms of the last one are ignored.
class ClearClickListener(private val view: View, private val interval: Long, private val dialog: AddStickerDialog) : View.OnClickListener {

    override fun onClick(v: View) {
        val time = System.currentTimeMillis()
        // A Checkable view skips the interval. The sticker is cleared before dismissing so
        // onDismiss applies nothing.
        if (time - view.lastClickTime > interval || view is Checkable) {
            view.lastClickTime = time
            dialog.selectedSticker = null
            dialog.dismiss()
        }
    }
}
