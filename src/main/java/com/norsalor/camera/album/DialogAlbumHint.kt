/*
 * Popup that hints at the album feature, in one of two modes chosen by useRemoteImage. Remote mode
 * shows the guide image and text from AppConfigStore.albumGuide, loaded through Glide with a
 * bundled placeholder. Bundled mode shows a fixed image and text, reveals a second text view and
 * closes itself after eight seconds.
 */
package com.norsalor.camera.album

import android.content.Context
import android.os.Handler
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.norsalor.camera.R
import com.lxj.xpopup.core.PositionPopupView
import com.bumptech.glide.Glide
import app.settings.AppConfigStore
import app.util.DisplayUtils

class DialogAlbumHint(
    context: Context,
    private val useRemoteImage: Boolean = true,
) : PositionPopupView(context) {

    /**
     * A no-argument Handler binds to the looper of the thread that constructs the popup, and the
     * delayed dismiss runs there.
     */
    private val handler = Handler()

    override fun onShow() {
        super.onShow()
        if (!useRemoteImage) {
            // Bundled mode only: clears firstHasAlbumData and schedules dismiss() after 8000 ms.
            AppConfigStore.setFirstHasAlbumData(false)
            handler.postDelayed({ dismiss() }, 8000)
        }
    }

    override fun onDismiss() {
        super.onDismiss()
        // Removes every pending callback on this handler, so the delayed dismiss() call no longer runs.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onCreate() {
        super.onCreate()
        if (useRemoteImage) {
            Glide.with(this).load(AppConfigStore.albumGuide.path)
                .placeholder(R.drawable.pic_album_default)
                .into(findViewById<ImageView>(R.id.img))
            findViewById<TextView>(R.id.tv).setText(AppConfigStore.albumGuide.desc)
        } else {
            (findViewById<TextView>(R.id.tv).layoutParams as ViewGroup.MarginLayoutParams).apply {
                // Adds a 40-unit, density-scaled bottom margin below the text, in bundled mode
                // only.
                bottomMargin = DisplayUtils.scaleByDensity(40)
            }
            Glide.with(this).load(R.drawable.ic_album_hint2)
                .into(findViewById<ImageView>(R.id.img))
            findViewById<TextView>(R.id.tv).setText("点击分享生成微信小程序相册")
            // tv2 becomes visible only in bundled mode.
            findViewById<TextView>(R.id.tv2).visibility = VISIBLE
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_album_hint
    }
}
