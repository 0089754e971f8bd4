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
import com.norsalor.camera.common.StaggeredGridSpan
import com.norsalor.camera.net.bean.AlbumBean
import com.norsalor.camera.net.bean.AlbumListResponseBean
import app.util.CommonUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import d.e.a.a.a.f.d_2
import d.r.a.b.c.a.f_2
import d.r.a.b.c.c.e_2
import d.r.a.b.c.c.g_2
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AlbumListFragment : AlbumBaseFragment() {

    private lateinit var mAlbumListAdapter: AlbumListAdapter


    override fun removeItem(bean: AlbumBean) {
        // Matches by id and stops at the first hit; the break also keeps the index loop from
        // reading past the shortened list.
        val length = mAlbumListAdapter.s().size
        for (i in 0 until length) {
            if (mAlbumListAdapter.s()[i].getId() == bean.getId()) {
                mAlbumListAdapter.s().removeAt(i)
                break
            }
        }
    }

    fun setItemClickListener() {
        mAlbumListAdapter.c0(object : d_2 {
            override fun a(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // In choose mode, a tap flips the flag, mirrors it into the dialog and rebinds
                // only that row. Otherwise it opens the detail screen.
                if (mAlbumListAdapter.isChooseMode()) {
                    val data = mAlbumListAdapter.getItem(position)
                    data.setChosen(!data.isChosen())
                    chooseInDialog(data)
                    mAlbumListAdapter.notifyItemChanged(position)
                } else {
                    openDetail(mAlbumListAdapter.s()[position])
                }
            }
        })
    }

    fun initRv(view: View) {
        val manager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        // With gap handling off, span assignments are invalidated on every scroll-state change so
        // items are reassigned to columns.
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
        // An empty list has no id to page from, so no request is made.
        if (mAlbumListAdapter.s().isEmpty()) {
            view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.j()
            return
        }
        // The first item's id becomes beforeId for the next page.
        val oldestId = (mAlbumListAdapter.s().first()).getId()
        updateData(oldestId)
    }

    fun clearSelection() {
        mAlbumListAdapter.deselectAll()
    }

    override fun replaceItem(bean: AlbumBean) {
        val length = mAlbumListAdapter.s().size
        for (i in 0 until length) {
            if (mAlbumListAdapter.s()[i].getId() == bean.getId()) {
                mAlbumListAdapter.s()[i] = bean
                break
            }
        }
    }

    /**
     * Both the base flag and the adapter flag are set, then every row rebinds so the markers
     * appear or vanish.
     */
    override fun setChooseMode(chooseMode: Boolean) {
        super.setChooseMode(chooseMode)
        mAlbumListAdapter.setChooseMode(chooseMode)
        mAlbumListAdapter.notifyDataSetChanged()
    }

    override fun selectAll() {
        mAlbumListAdapter.selectAll()
    }

    override fun getAdapter(): BaseQuickAdapter<*, *> {
        return mAlbumListAdapter
    }

    override fun getDataList(): List<AlbumBean> {
        return mAlbumListAdapter.s()
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mAlbumListAdapter = AlbumListAdapter(context!!)
        this.view?.findViewById<RecyclerView>(R.id.rv)?.adapter = mAlbumListAdapter
        val emptyView: View = LayoutInflater.from(context!!).inflate(R.layout.empty_album_layout, null)
        mAlbumListAdapter.U(emptyView)
        setItemClickListener()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated without a parent. The RecyclerView is set up before the first request is sent.
        val view = inflater.inflate(R.layout.fragment_album_list, null, false)
        initRv(view)
        getAllData(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<SmartRefreshLayout>(R.id.refresh_layout).z(false)
        view.findViewById<SmartRefreshLayout>(R.id.refresh_layout).C(object : g_2 {
            override fun e(it: f_2) {
                updateData()
            }
        })
        view.findViewById<SmartRefreshLayout>(R.id.refresh_layout).B(object : e_2 {
            override fun a(it: f_2) {
                loadMore()
            }

        })
    }

    override fun getAllData(view: View?, beforeId: Long?, searchKey: String?) {
        // During onCreateView this.view is still null, so the new view is passed in. Later calls
        // use this.view and do nothing once the view is gone.
        val contentView = view ?: this.view ?: return

        // Media type 0 sends no type filter; any other value sends "video".
        val mediaTypeString = if (getMediaType() == 0) {
            null
        } else {
            "video"
        }


        val dataCall: Call<AlbumListResponseBean?>
        // Pages hold 20 items in the "next" direction. A non-empty keyword switches to the search
        // endpoint.
        if (searchKey.isNullOrEmpty()) {
            dataCall = ApiManager.apiService.getAlbumList2(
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
            override fun onFailure(call: Call<AlbumListResponseBean?>, t: Throwable) {
                // On failure, any pending requests are cancelled and the refresh layout is still
                // updated, so its state changes even without data.
                ApiManager.cancelRequest()
                contentView.findViewById<SmartRefreshLayout>(R.id.refresh_layout).r(false)
                contentView.findViewById<SmartRefreshLayout>(R.id.refresh_layout).j()
                updateSelectionState()
            }

            override fun onResponse(call: Call<AlbumListResponseBean?>, response: Response<AlbumListResponseBean?>) {
                val body = response.body()
                if (body == null) {
                    ApiManager.cancelRequest()
                    contentView.findViewById<SmartRefreshLayout>(R.id.refresh_layout).r(false)
                } else if (body.isSuccess()) {
                    if (body.getData().isNotEmpty()) {
                        // A null beforeId means first page, so the list is replaced; otherwise the
                        // page is appended after the existing items.
                        if (beforeId == null) {
                            val length = mAlbumListAdapter.s().size
                            mAlbumListAdapter.s().clear()
                            mAlbumListAdapter.notifyItemRangeRemoved(0, length)
                            mAlbumListAdapter.s().addAll(body.getData())
                            mAlbumListAdapter.notifyDataSetChanged()
                        } else {
                            val length = mAlbumListAdapter.s().size
                            mAlbumListAdapter.s().addAll(body.getData())
                            mAlbumListAdapter.notifyItemInserted(length)
                        }
                    } else {
                        contentView.findViewById<SmartRefreshLayout>(R.id.refresh_layout).z(false)
                    }
                    contentView.findViewById<SmartRefreshLayout>(R.id.refresh_layout).r(true)
                    contentView.findViewById<SmartRefreshLayout>(R.id.refresh_layout).z(true)
                } else {
                    CommonUtils.showToast(body.getMsg())
                    contentView.findViewById<SmartRefreshLayout>(R.id.refresh_layout).r(false)
                    // A server error shows its message. If login is needed, it leaves for the
                    // login screen and finishes this activity.
                    if (body.isNeedReLogin()) {
                        navigateToLogin()
                    }
                }
                // These run for every response, including a null body.
                updateSelectionState()
                updateTitle()
                contentView.findViewById<SmartRefreshLayout>(R.id.refresh_layout).j()
            }

        })
    }

    override fun getSharePicPaths(count: Int): List<String> {
        val uriList = mutableListOf<String>()
        for (data in mAlbumListAdapter.s()) {
            // Private items are never collected; only public image URLs are gathered, in list
            // order.
            if (!data.getPrivate()) {
                uriList.add(data.getImgUrl())
            }
            if (uriList.size > count) {
                break
            }
        }
        return uriList
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

}
