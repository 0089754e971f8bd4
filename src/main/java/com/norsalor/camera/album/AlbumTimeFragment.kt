/*
 * Shows album pictures in groups by time as a paged list, and maps that grouped data onto the
 * flat-list operations the base fragment calls. Pages are fetched from the album time API. A
 * request with no cursor replaces the adapter's groups, and a request with a cursor appends groups
 * and continues from the last group's `cur`. Removal, replacement, selection and share-path
 * collection all walk groups, then pictures, in order. onCreateView already starts a request, but
 * the adapter is only assigned in onActivityCreated, so the response callback needs
 * `albumTimeAdapter` initialised by the time it runs.
 */
package com.norsalor.camera.album

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.norsalor.camera.R
import com.norsalor.camera.common.LinearItemDecoration
import com.norsalor.camera.net.bean.AlbumBean
import com.norsalor.camera.net.bean.AlbumTimeBean
import com.norsalor.camera.net.bean.AlbumTimeResponseBean
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import app.net.api.ApiManager
import app.util.CommonUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** 圖庫 - 時間線 */
class AlbumTimeFragment : AlbumBaseFragment(), AlbumTimeAdapter.PictureClickListener {

    /**
     * Assigned in onActivityCreated. Because it is lateinit, any member that reads it earlier
     * throws.
     */
    private lateinit var albumTimeAdapter: AlbumTimeAdapter

    override fun getAdapter(): BaseQuickAdapter<*, *> = albumTimeAdapter

    /**
     * Flattens groups in group order, then picture order. For example, groups holding 2 and 3
     * pictures give a list of 5 beans.
     */
    override fun getDataList(): List<AlbumBean> = buildList {
        albumTimeAdapter.data.forEach {
            it.pictures.forEach { add(it) }
        }
    }

    /**
     * Removes only the first picture whose id matches `bean.id`, searching groups front to back.
     */
    override fun removeItem(bean: AlbumBean) {
        for (i in 0 until albumTimeAdapter.data.size) {
            val e = albumTimeAdapter.data[i]
            for (j in 0 until e.pictures.size) {
                if (e.pictures[j].id == bean.id) {
                    albumTimeAdapter.data[i].pictures.removeAt(j)

                    // Drop the whole time group once its last picture is gone
                    if (albumTimeAdapter.data[i].pictures.isNullOrEmpty()) {
                        albumTimeAdapter.data.removeAt(i)
                    }
                    // Returning at once matters. The loop bounds were fixed before removeAt
                    // shifted the lists, so continuing could skip entries or index past the end.
                    return
                }
            }
        }
    }

    /**
     * Puts `bean` in place of the first picture with the same id and leaves the group structure
     * unchanged.
     */
    override fun replaceItem(bean: AlbumBean) {
        for (i in 0 until albumTimeAdapter.data.size) {
            val e = albumTimeAdapter.data[i]
            for (j in 0 until e.pictures.size) {
                if (e.pictures[j].id == bean.id) {
                    albumTimeAdapter.data[i].pictures[j] = bean
                    return
                }
            }
        }
    }

    /**
     * Called from onCreateView before the adapter exists, so only the layout manager and
     * decoration are set here.
     */
    fun setupRecyclerView(view: View) {
        view.findViewById<RecyclerView>(R.id.rv).let {
            it.layoutManager = LinearLayoutManager(view.context, RecyclerView.VERTICAL, false)
        }
        view.findViewById<RecyclerView>(R.id.rv).addItemDecoration(
            LinearItemDecoration()
        )
    }

    /**
     * Every group row can show selection state, so the whole list is rebound rather than single
     * items.
     */
    override fun setChooseMode(chooseMode: Boolean) {
        super.setChooseMode(chooseMode)
        albumTimeAdapter.selectionMode = chooseMode
        albumTimeAdapter.notifyDataSetChanged()
    }

    override fun selectAll() {
        albumTimeAdapter.selectAll()
    }

    fun deselectAll() {
        albumTimeAdapter.deselectAll()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The adapter is built and attached here with this fragment as its click listener. The
        // empty layout is shown while it holds no groups.
        albumTimeAdapter = AlbumTimeAdapter(this)
        view?.findViewById<RecyclerView>(R.id.rv)?.adapter = albumTimeAdapter
        LayoutInflater.from(context!!).inflate(R.layout.empty_album_layout, null).let {
            albumTimeAdapter.setEmptyView(it)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_album_time, null, false)
        setupRecyclerView(view)
        // Starts the first load with the freshly inflated view, because the fragment's `view`
        // property is still null until this method returns.
        getAllData(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Pull-to-refresh stays off until a successful response turns it on in getAllData.
        view.findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableRefresh(false)
        view.findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener(object :
            OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                updateData()
            }
        })
        view.findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnLoadMoreListener(object :
            OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                refresh()
            }
        })
    }

    fun refresh() {
        // With no groups there is no cursor to continue from, so the load-more indicator is
        // finished without a request.
        if (albumTimeAdapter.data.isEmpty()) {
            view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishLoadMore()
            return
        }
        // Continue paging from the cursor of the last loaded group
        val last = albumTimeAdapter.data.last()
        updateData(last.cur.toLong())
    }

    /**
     * `groupPosition` picks the group and `index` picks the picture inside it. In selection mode
     * the picture's chosen flag toggles and the group row is rebound. Otherwise the detail view
     * opens.
     */
    override fun onPictureClick(groupPosition: Int, index: Int) {
        val p = albumTimeAdapter.getItem(groupPosition).pictures[index]
        if (albumTimeAdapter.selectionMode) {
            p.isChosen = !p.isChosen
            chooseInDialog(p)
            albumTimeAdapter.notifyItemChanged(groupPosition)
        } else {
            openDetail(p)
        }
    }

    override fun getAllData(root: View?, cur: Long?, keyword: String?) {
        // Falls back to the fragment's view and does nothing if both are null.
        val mRootView = root ?: view ?: return
        val mediaType = when (getMediaType()) {
            // A media type of 0 sends no filter, and any other value requests only videos. Both
            // calls ask for 20 items per page.
            0 -> null
            else -> "video"
        }
        val call = when {
            keyword.isNullOrEmpty() -> ApiManager.apiService.getAlbumTimeList(
                20, mediaType, cur
            )
            else -> ApiManager.apiService.searchAlbumTimeList(
                20, mediaType, cur, keyword
            )
        }
        call.enqueue(object : Callback<AlbumTimeResponseBean> {
            override fun onResponse(
                call: Call<AlbumTimeResponseBean>, response: Response<AlbumTimeResponseBean>
            ) {
                val value = response.body()
                // Retrofit gives a null body for unsuccessful HTTP responses. That case cancels
                // all calls and stops further paging.
                if (value == null) {
                    ApiManager.cancelAll()
                    mRootView.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
                        .setEnableLoadMore(false)
                } else if (value.isSuccess) {
                    when {
                        value.data.isNotEmpty() -> {
                            when (cur) {
                                // A null cursor means a first page. For example, with 3 groups
                                // shown and 2 returned, rows 0 to 2 are reported removed and the 2
                                // new groups then replace them.
                                null -> {
                                    val size = albumTimeAdapter.data.size
                                    albumTimeAdapter.data.clear()
                                    albumTimeAdapter.notifyItemRangeRemoved(0, size)
                                    albumTimeAdapter.data.addAll(value.data)
                                    albumTimeAdapter.notifyDataSetChanged()
                                }
                                else -> {
                                    // Appends a later page. For example, with 3 groups shown and 2
                                    // returned, 2 rows are reported inserted at position 3.
                                    val originalSize = albumTimeAdapter.data.size
                                    albumTimeAdapter.data.addAll(value.data)
                                    albumTimeAdapter.notifyItemRangeInserted(originalSize, value.data.size)
                                }
                            }
                        }
                        else -> {
                            // An empty first page clears the list. An empty later page leaves the
                            // loaded groups in place.
                            if (cur == null) {
                                albumTimeAdapter.data.clear()
                                albumTimeAdapter.notifyDataSetChanged()
                            }
                            mRootView.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
                                .setEnableRefresh(false)
                        }
                    }
                    // Load-more stays on only while pages keep returning groups, so the first
                    // empty page ends paging.
                    mRootView.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
                        .setEnableLoadMore(value.data.isNotEmpty())

                    mRootView.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
                        .setEnableRefresh(true)
                } else {
                    // The server reported a failure: its message is logged, paging stops, and a
                    // login screen opens when the response asks for re-login.
                    CommonUtils.logMessage(value.msg)
                    mRootView.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
                        .setEnableLoadMore(false)
                    if (value.isNeedReLogin) {
                        navigateToLogin()
                    }
                }
                // Every response path reaches these calls, so selection state and title follow the
                // new data, and both refresh indicators stop spinning.
                updateSelectionState()
                updateTitle()
                mRootView.findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
                mRootView.findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            }

            // A network failure cancels all calls and stops paging, ending both indicators. Unlike
            // a response, it does not update the title.
            override fun onFailure(call: Call<AlbumTimeResponseBean>, t: Throwable) {
                ApiManager.cancelAll()
                mRootView.findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(
                    false
                )
                mRootView.findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
                mRootView.findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
                updateSelectionState()
            }
        })
    }

    /**
     * Collects `imgUrl` of non-private pictures in list order and returns as soon as `needCount`
     * is reached. The count is checked after every picture, private or not. For example, with
     * `needCount` 2 and pictures public, private, public, it returns after the third picture with
     * 2 URLs.
     */
    override fun getSharePicPaths(needCount: Int): List<String> {
        val list = ArrayList<String>()
        albumTimeAdapter.data.forEach { e ->
            e.pictures.forEach {
                if (it.private.not()) {
                    list.add(it.imgUrl)
                }
                if (list.size >= needCount) {
                    return list
                }
            }
        }
        return list
    }
}
