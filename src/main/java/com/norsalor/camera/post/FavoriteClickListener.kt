/*
 * Toggles the favorite state of the shared template on a throttled click. It shows a loading
 * dialog and asks the activity to request the opposite of the bean's current is_favorite. The
 * activity's request callbacks dismiss the dialog, so a call that never completes leaves it
 * showing.
 */
package com.norsalor.camera.post

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import app.util.LoadingDialogManager

class FavoriteClickListener(
    private val targetView: View,
    private val intervalMillis: Long,
    private val activity: VideoPostPreviewActivity
) : View.OnClickListener {
    override fun onClick(view: View) {
        val now = System.currentTimeMillis()
        val lastTime = targetView.lastClickTime
        // Uses the same throttle as the other listeners. With an 800 ms interval, a second tap
        // within 800 ms is ignored.
        if (now - lastTime > intervalMillis || targetView is Checkable) {
            targetView.lastClickTime = now
            (targetView as ImageView).apply {
                LoadingDialogManager.showLoading(activity, "处理中")
                // Asserts the shared bean is non-null. The activity only binds this listener after
                // onCreate has confirmed that.
                val bean = VideoPostPreviewActivity.sharedBean!!

                // Sends the negated flag as the desired new state. The flag changes only in the
                // success callback, so a failed call leaves it as it was.
                activity.requestFavorite(
                    !bean.is_favorite
                )

            }
        }
    }

}
