/*
 * An XPopup attach-style popup whose content is the attach_custom_popup layout, with no behaviour
 * of its own.
 */
package com.norsalor.camera.main

import android.content.Context
import com.norsalor.camera.R
import com.lxj.xpopup.core.AttachPopupView

class MainTopAttachDialog(context: Context) : AttachPopupView(context) {
    override fun getImplLayoutId(): Int {
        return R.layout.attach_custom_popup
    }
}
