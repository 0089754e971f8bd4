/*
 * Offers to resume an unsaved edit. showIfNeeded reads a saved water group JSON and an optional
 * path-list JSON from preferences, checks that every saved file still exists, clears both keys and
 * shows a centred popup. The Continue button opens one of two editors, depending on whether a path
 * list was saved. Discard only closes the popup. Both buttons drop taps that come too soon after
 * the last accepted tap and log a tracking event.
 */
package com.norsalor.camera.view

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.Checkable
import android.widget.TextView
import app.settings.WaterManager
import app.util.TrackingState
import com.norsalor.camera.App
import com.norsalor.camera.R
import com.norsalor.camera.activity.ListEditPhotoActivity
import com.norsalor.camera.database.WaterGroup
import com.norsalor.camera.post.PhotoPosterEditActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView
import java.io.File
import java.util.ArrayList

class UnSaveResumeDialog(
    context: Context,
    private val waterGroupJson: String,
    private val resumePathsJson: String?
) : CenterPopupView(context) {

    /**
     * Gson needs this subclass to keep the generic type, so the JSON is read as an ArrayList of
     * strings.
     */
    private class PathListTypeToken : TypeToken<ArrayList<String>>()

    /**
     * Continue handler: with a non-empty path JSON it opens the multi-photo editor, otherwise the
     * poster editor, and it dismisses the popup in both cases.
     */
    private class ContinueClickListener(
        private val clickedView: View,
        private val throttleMillis: Long,
        private val dialog: UnSaveResumeDialog
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            val clickedAt = System.currentTimeMillis()
            // ignore repeated clicks within throttleMillis of the view's last recorded click
            if (clickedAt - clickedView.lastClickTime > throttleMillis || clickedView is Checkable) {
                // The time is stored only for accepted taps, so the window is measured from the
                // last tap that took effect.
                clickedView.lastClickTime = clickedAt
                TrackingState.trackEvent(dialog.context, "draftNotes_continueEdit_click")
                val paths = dialog.resumePathsJson
                // A null or empty path list means only a water group was saved, which routes to
                // the poster editor.
                if (!paths.isNullOrEmpty()) {
                    dialog.openEditPhotos()
                } else {
                    dialog.openPosterEdit()
                }
                dialog.dismiss()
            }
        }
    }

    /**
     * Discard handler: nothing needs undoing here because showIfNeeded already cleared the saved
     * draft keys.
     */
    private class DiscardClickListener(
        private val clickedView: View,
        private val throttleMillis: Long,
        private val dialog: UnSaveResumeDialog
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            val clickedAt = System.currentTimeMillis()
            // ignore repeated clicks within throttleMillis of the view's last recorded click
            if (clickedAt - clickedView.lastClickTime > throttleMillis || clickedView is Checkable) {
                clickedView.lastClickTime = clickedAt
                TrackingState.trackEvent(dialog.context, "draftNotes_discard_click")
                dialog.dismiss()
            }
        }
    }

    override fun getImplLayoutId(): Int = R.layout.dialog_unsave_resume

    override fun onCreate() {
        super.onCreate()
        val btnAgree = findViewById<Button>(R.id.btn_agree)
        // Both buttons use the same 800 ms throttle.
        btnAgree.setOnClickListener(ContinueClickListener(btnAgree, 800L, this))
        val tvCancel = findViewById<TextView>(R.id.tv_cancel)
        tvCancel.setOnClickListener(DiscardClickListener(tvCancel, 800L, this))
    }

    /**
     * The paths are passed under the "data" extra. The saved water group is restored as the last
     * used group before the activity starts.
     */
    private fun openEditPhotos() {
        val type = PathListTypeToken().type
        val list = Gson().fromJson<ArrayList<String>>(resumePathsJson, type)
        val intent = Intent(context, ListEditPhotoActivity::class.java)
        intent.putStringArrayListExtra("data", list)
        WaterManager.setLastUsedWaterGroup(Gson().fromJson(waterGroupJson, WaterGroup::class.java))
        context.startActivity(intent)
    }

    private fun openPosterEdit() {
        val intent = Intent(context, PhotoPosterEditActivity::class.java)
        // The poster editor receives the raw group JSON instead of a parsed object.
        intent.putExtra("json", waterGroupJson)
        context.startActivity(intent)
    }

    companion object {
        /**
         * Nothing happens without a saved water group. If a path list is saved and any file is
         * missing, it returns before the keys are cleared, so the draft stays stored.
         */
        fun showIfNeeded(context: Context) {
            val waterGroup = App.sharedPreferences.getString("sp_key_water_group_resume", "")
            if (!waterGroup.isNullOrEmpty()) {
                val resumePaths = App.sharedPreferences.getString("sp_key_path_list_resume", "")
                if (!resumePaths.isNullOrEmpty()) {
                    val allExist = areAllPathsExist(resumePaths)
                    if (!allExist) {
                        return
                    }
                }
                TrackingState.trackEvent(context, "draftNotes_view")
                // Both keys are emptied before the popup appears, so a draft is offered at most
                // once, whichever button is pressed.
                val editor = App.sharedPreferences.edit()
                editor.putString("sp_key_water_group_resume", "")
                editor.putString("sp_key_path_list_resume", "")
                editor.apply()
                XPopup.Builder(context)
                    .isDestroyOnDismiss(true)
                    .moveUpToKeyboard(false)
                    .asCustom(UnSaveResumeDialog(context, waterGroup, resumePaths))
                    .show()
            }
        }

        /**
         * Returns false at the first missing file and true when every path exists, including an
         * empty list.
         */
        fun areAllPathsExist(json: String): Boolean {
            val type = ResumePathsTypeToken().type
            val paths = Gson().fromJson<ArrayList<String>>(json, type)
            for (path in paths) {
                if (!File(path).exists()) {
                    return false
                }
            }
            return true
        }

        private class ResumePathsTypeToken : TypeToken<ArrayList<String>>()
    }
}
