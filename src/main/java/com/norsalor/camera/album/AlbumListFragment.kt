/*
 * Shows albums in a two-column staggered grid and pages them from ApiManager.apiService, 20 at a
 * time, using the last item's id as the beforeId cursor. The search endpoint is used whenever a
 * keyword is set. SmartRefreshLayout pull-to-refresh reloads the first page and load-more appends
 * the next one. onCreateView builds the list and starts the first fetch with the freshly inflated
 * view, onViewCreated wires the refresh listeners, and onActivityCreated creates and attaches the
 * adapter. A tap either toggles selection in choose mode or opens the detail screen.
 */
package com.norsalor.camera.album

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.norsalor.camera.R
import app.net.api.ApiManager
import com.norsalor.camera.view.StaggeredGridSpan
import com.norsalor.camera.net.bean.AlbumBean
import com.norsalor.camera.net.bean.AlbumListResponseBean
import app.util.CommonUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AlbumListFragment : AlbumBaseFragment() {

    /**
     * Created in onActivityCreated; as a lateinit property, any access before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mAlbumListAdapter: AlbumListAdapter


    /**
     * Removes only the first item whose id matches, from the backing list; no notify call is made
     * here.
     */
    override fun removeItem(bean: AlbumBean) {
        val length = mAlbumListAdapter.data.size
        for (i in 0 until length) {
            if (mAlbumListAdapter.data[i].id == bean.id) {
                mAlbumListAdapter.data.removeAt(i)
                break
            }
        }
    }

    fun setItemClickListener() {
        mAlbumListAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // In choose mode a tap flips isChosen, forwards the item to the host's dialog and
                // redraws just that row; otherwise it opens the detail screen.
                if (mAlbumListAdapter.isChooseMode()) {
                    val data = mAlbumListAdapter.getItem(position)
                    data.isChosen = !data.isChosen
                    chooseInDialog(data)
                    mAlbumListAdapter.notifyItemChanged(position)
                } else {
                    openDetail(mAlbumListAdapter.data[position])
                }
            }
        })
    }

    fun initRv(view: View) {
        // Two vertical columns with automatic gap handling turned off; the scroll listener calls
        // invalidateSpanAssignments on every scroll-state change so the columns are laid out
        // again.
        val manager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        manager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
        view.findViewById<RecyclerView>(R.id.rv).layoutManager = manager
        view.findViewById<RecyclerView>(R.id.rv).addItemDecoration(StaggeredGridSpan())
        view.findViewById<RecyclerView>(R.id.rv).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                manager.invalidateSpanAssignments()
            }
        })
    }

    fun loadMore() {
        // With no rows there is no cursor to page from, so only the load-more spinner is stopped.
        if (mAlbumListAdapter.data.isEmpty()) {
            view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishLoadMore()
            return
        }
        // The last (oldest) item's id becomes beforeId for the next page.
        val oldestId = (mAlbumListAdapter.data.last()).id
        updateData(oldestId)
    }

    fun clearSelection() {
        mAlbumListAdapter.deselectAll()
    }

    /**
     * Swaps in the new bean at the first matching id in the backing list; no notify call is made
     * here.
     */
    override fun replaceItem(bean: AlbumBean) {
        val length = mAlbumListAdapter.data.size
        for (i in 0 until length) {
            if (mAlbumListAdapter.data[i].id == bean.id) {
                mAlbumListAdapter.data[i] = bean
                break
            }
        }
    }

    override fun setChooseMode(chooseMode: Boolean) {
        super.setChooseMode(chooseMode)
        mAlbumListAdapter.setChooseMode(chooseMode)
        // A full redraw is needed because every row's marker visibility depends on the flag.
        mAlbumListAdapter.notifyDataSetChanged()
    }

    override fun selectAll() {
        mAlbumListAdapter.selectAll()
    }

    override fun getAdapter(): BaseQuickAdapter<*, *> {
        return mAlbumListAdapter
    }

    override fun getDataList(): List<AlbumBean> {
        return mAlbumListAdapter.data
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // context!! throws if the fragment is not attached at this point.
        mAlbumListAdapter = AlbumListAdapter(context!!)
        this.view?.findViewById<RecyclerView>(R.id.rv)?.adapter = mAlbumListAdapter
        // The adapter shows this view whenever its data list is empty.
        val emptyView: View = LayoutInflater.from(context!!).inflate(R.layout.empty_album_layout, null)
        mAlbumListAdapter.setEmptyView(emptyView)
        setItemClickListener()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_album_list, null, false)
        initRv(view)
        // The view is passed explicitly because this.view is not set until onCreateView returns,
        // and getAllData returns early without one.
        getAllData(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Pull-to-refresh starts disabled and is switched on after a successful response.
        view.findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableRefresh(false)
        view.findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                updateData()
            }
        })
        view.findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                loadMore()
            }

        })
    }

    override fun getAllData(view: View?, beforeId: Long?, searchKey: String?) {
        // Uses the given view, else the fragment's view; with neither, no request is made.
        val contentView = view ?: this.view ?: return

        // A mediaType of 0 sends no filter, and any other value requests "video".
        val mediaTypeString = if (getMediaType() == 0) {
            null
        } else {
            "video"
        }


        val dataCall: Call<AlbumListResponseBean?>
        // Both endpoints take a page size of 20, the media filter and the beforeId cursor; the
        // search call also takes the keyword.
        if (searchKey.isNullOrEmpty()) {
            dataCall = ApiManager.apiService.getAlbumList(
                20,
                mediaTypeString,
                beforeId,
                "next"
            )

        } else {
            dataCall = ApiManager.apiService.searchAlbumList(
                20,
                mediaTypeString,
                beforeId,
                "next",
                searchKey,
            )
        }

        dataCall.enqueue(object : Callback<AlbumListResponseBean?> {
            // On a network failure, all ApiManager calls are cancelled, paging is disabled and
            // both spinners are stopped.
            override fun onFailure(call: Call<AlbumListResponseBean?>, t: Throwable) {
                ApiManager.cancelAll()
                contentView.findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(false)
                contentView.findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
                contentView.findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
                updateSelectionState()
            }

            override fun onResponse(call: Call<AlbumListResponseBean?>, response: Response<AlbumListResponseBean?>) {
                val body = response.body()
                // Retrofit returns a null body for unsuccessful HTTP responses; paging is then
                // disabled.
                if (body == null) {
                    ApiManager.cancelAll()
                    contentView.findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(false)
                } else if (body.isSuccess) {
                    if (body.data.isNotEmpty()) {
                        // A null beforeId replaces the whole list, while a cursor appends the
                        // page; with 20 rows and 20 new items, rows 20 to 39 are reported as
                        // inserted.
                        if (beforeId == null) {
                            val length = mAlbumListAdapter.data.size
                            mAlbumListAdapter.data.clear()
                            mAlbumListAdapter.notifyItemRangeRemoved(0, length)
                            mAlbumListAdapter.data.addAll(body.data)
                            mAlbumListAdapter.notifyDataSetChanged()
                        } else {
                            val length = mAlbumListAdapter.data.size
                            mAlbumListAdapter.data.addAll(body.data)
                            mAlbumListAdapter.notifyItemRangeInserted(length, body.data.size)
                        }
                    } else {
                        // An empty first page clears the list, but an empty later page leaves the
                        // loaded rows in place.
                        if (beforeId == null) {
                            mAlbumListAdapter.data.clear()
                            mAlbumListAdapter.notifyDataSetChanged()
                        }
                        contentView.findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableRefresh(false)
                    }
                    // Load-more stays on only while the last page was non-empty, so an empty page
                    // ends paging.
                    contentView.findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(body.data.isNotEmpty())
                    contentView.findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableRefresh(true)
                } else {
                    // The server reported an error: its message is logged, paging stops, and the
                    // user is sent to login when isNeedReLogin is set.
                    CommonUtils.logMessage(body.msg)
                    contentView.findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(false)
                    if (body.isNeedReLogin) {
                        navigateToLogin()
                    }
                }
                // Runs after every delivered response, whatever its outcome, so the host is
                // updated and both spinners stop.
                updateSelectionState()
                updateTitle()
                contentView.findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
                contentView.findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            }

        })
    }

    /**
     * Collects imgUrl from the first count non-private items in list order; with items private,
     * public, public and count 2, it returns the second and third.
     */
    override fun getSharePicPaths(count: Int): List<String> {
        val uriList = mutableListOf<String>()
        for (data in mAlbumListAdapter.data) {
            if (!data.private && uriList.size < count) {
                uriList.add(data.imgUrl)
            }
            if (uriList.size >= count) {
                break
            }
        }
        return uriList
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

}
