package com.norsalor.camera.watermask.sticker

import android.view.View
import android.widget.Checkable
import app.ext.view.click.getLastClickTime
import app.ext.view.click.setLastClickTime

// Closes the dialog when the preview area is tapped; clicks within [interval] ms of the last one are ignored.
class MarkClickListener(private val view: View, private val interval: Long, private val dialog: AddStickerDialog) : View.OnClickListener {

    override fun onClick(v: View) {
        val time = System.currentTimeMillis()
        // A Checkable view skips the interval; any chosen sticker is applied by the dialog's
        // onDismiss.
        if (time - view.getLastClickTime() > interval || view is Checkable) {
            view.setLastClickTime(time)
            dialog.dismiss()
        }
    }
}
