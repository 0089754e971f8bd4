/*
 * Shows one blocking loading popup at a time and provides small status-bar helpers. The popup is
 * held in the shared currentDialog, so showLoading, updateLoadingText and dismissLoading all act
 * on the most recent one.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.norsalor.camera.base.LoadingDialog
import com.lxj.xpopup.XPopup

class LoadingDialogManager {

    companion object UiHelper {

        /**
         * Null whenever no popup is showing or the last show failed; only one popup is tracked at
         * a time.
         */
        private var currentDialog: LoadingDialog? = null

        fun isActivityGone(activity: Activity?): Boolean {
            return activity == null || activity.isFinishing || activity.isDestroyed
        }

        fun setDarkStatusBar(activity: Activity) {
            // Clearing the light flag switches the status bar icons back to light-colored ones
            // while keeping the other visibility bits.
            activity.window.decorView.systemUiVisibility =
                activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }

        fun setLightStatusBar(activity: Activity) {
            activity.window.decorView.systemUiVisibility =
                activity.window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        fun setLightStatusBar(window: Window) {
            window.decorView.systemUiVisibility =
                window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        fun setStatusBarColor(activity: Activity, colorId: Int) {
            (activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS))
            activity.window.statusBarColor = colorId
        }

        fun showLoading(context: Context, text: String) {
            // Closes any previous popup first so it is not left on screen when replaced.
            dismissLoading()
            try {
                LoadingDialogManager.currentDialog = LoadingDialog(context, text)
                XPopup.Builder(context)
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false)
                    .hasShadowBg(false)
                    .isDestroyOnDismiss(true)
                    .asCustom(LoadingDialogManager.currentDialog)
                    .show()
            } catch (e: Exception) {
                e.printStackTrace()
                LoadingDialogManager.currentDialog = null
            }
        }

        fun updateLoadingText(text: String) {
            // Does nothing when no popup is tracked.
            LoadingDialogManager.currentDialog?.setText(text)
        }

        fun dismissLoading() {
            try {
                LoadingDialogManager.currentDialog?.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Cleared even if dismiss throws, so the next showLoading starts from an empty
                // state.
                LoadingDialogManager.currentDialog = null
            }
        }
    }

}
