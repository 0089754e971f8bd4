/*
 * Serves as the base for album list fragments. It keeps the search keyword, media type and
 * choose-mode flag, while subclasses supply the adapter and the data fetch in getAllData. Every
 * reload goes through updateData, which passes the stored keyword on to getAllData, so setKeyword
 * must be called before a reload for the keyword to apply. After loading, subclasses call
 * updateSelectionState and updateTitle to report to a PhotoCollectionActivity host, and openDetail
 * and chooseInDialog route taps to detail screens or the host's multi-choose dialog.
 */
package com.norsalor.camera.album

import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.norsalor.camera.login.LoginWrapActivity
import com.norsalor.camera.net.bean.AlbumBean
import com.google.gson.Gson

abstract class AlbumBaseFragment : Fragment() {

    /**
     * Read back by subclasses through getMediaType; AlbumListFragment treats 0 as no media filter
     * and any other value as video only.
     */
    private var mediaType: Int = 0

    private var chooseMode: Boolean = false

    /**
     * Null or empty means the list is not searching; updateSelectionState and updateTitle branch
     * on this, and updateData forwards it to getAllData.
     */
    private var keyword: String? = null

    abstract fun getDataList(): List<AlbumBean>

    abstract fun getAdapter(): BaseQuickAdapter<*, *>

    /**
     * A null beforeId asks for the first page and replaces the list, while a non-null id asks for
     * items after that cursor and appends them.
     */
    abstract fun getAllData(view: View? = null, beforeId: Long? = null, keyword: String? = null)

    /**
     * The adapter is emptied and redrawn before the reload, so the old rows vanish at once;
     * updateData with no argument then fetches the first page.
     */
    fun resetData() {
        getAdapter().data.clear()
        getAdapter().notifyDataSetChanged()
        updateData()
    }

    fun refreshData() {
        updateData()
    }


    // Only while searching: tell the activity whether the result list is empty
    fun updateSelectionState() {
        if (!keyword.isNullOrEmpty()) {
            val activity = this.activity
            if (activity is PhotoCollectionActivity) {
                activity.setSearchMode(getAdapter().data == null || getAdapter().data.isEmpty())
            }
        }
    }

    /**
     * Runs only outside search mode and hands the host this fragment's tag, or an empty string
     * when the fragment has no tag.
     */
    fun updateTitle() {
        if (keyword.isNullOrEmpty()) {
            val activity = this.activity
            if (activity is PhotoCollectionActivity) {
                activity.updateShareButton(this.tag ?: "")
            }
        }
    }

    abstract fun getSharePicPaths(count: Int = 4): List<String>

    fun setKeyword(keyword: String?) {
        this.keyword = keyword
    }

    fun setMediaType(mediaType: Int) {
        this.mediaType = mediaType
    }

    /**
     * A null beforeId reloads from the start; loadMore passes the last item's id to fetch the next
     * page.
     */
    fun updateData(beforeId: Long? = null) {
        getAllData(null, beforeId, this.keyword)
    }

    open fun setChooseMode(chooseMode: Boolean) {
        this.chooseMode = chooseMode
    }

    abstract fun selectAll()

    abstract fun removeItem(bean: AlbumBean)

    abstract fun replaceItem(bean: AlbumBean)

    /**
     * Reloads the first page each time the fragment is shown again after a hide/show transaction.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            updateData()
        }
    }


    fun getMediaType(): Int {
        return mediaType
    }

    /**
     * 查看图片|视频详情
     */
    fun openDetail(bean: AlbumBean) {
        // Both branches pass the whole bean as JSON under "data" and start through the host
        // activity with request code 2, so the result arrives at the activity rather than this
        // fragment; if the fragment is detached, activity is null and nothing starts.
        if (bean.isPic) {
            val intent = Intent(context, PhotoDetailActivity::class.java)
            intent.putExtra("data", Gson().toJson(bean))
            activity?.startActivityForResult(intent, 2)
        } else {
            val intent = Intent(context, VideoDetailActivity::class.java)
            intent.putExtra("data", Gson().toJson(bean))
            activity?.startActivityForResult(intent, 2)
        }
    }

    /**
     * Opens the login screen and then finishes the host, so returning from login does not land
     * back on this list.
     */
    fun navigateToLogin() {
        val intent = Intent(activity, LoginWrapActivity::class.java)
        startActivity(intent)
        activity?.finish()
    }

    /**
     * 选择该图片|视频
     */
    fun chooseInDialog(albumBean: AlbumBean) {
        val activity = this.activity
        if (activity is PhotoCollectionActivity) {
            // The dialog may be null, in which case the toggle is skipped and only the caller's
            // own isChosen change remains.
            val multiChooseDialog = activity.multiChooseDialog
            multiChooseDialog?.toggleAlbum(albumBean)
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    companion object {

    }
}
