/*
 * Bottom sheet that browses watermark templates by tag: a horizontal tag row on top and a
 * two-column staggered grid below, with pull-to-refresh and paging. Tags are fetched first for a
 * fixed category, then page 1 of the first tag is loaded. Tapping a tag, pulling to refresh or
 * reaching the end calls loadList, which stores the page number, tag id and page count on
 * listAdapter for the next request. Tapping an item child acts on its category: it applies a
 * WaterGroup to the view model and closes, copies text, or opens a web page. Every network
 * callback stops the refresh layout's spinners.
 */
package com.norsalor.camera.watermask

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.net.api.ApiManager
import app.net.api.ResultCallback
import app.util.CommonUtils
import app.util.DisplayUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norsalor.camera.App
import com.norsalor.camera.R
import com.norsalor.camera.activity.DaMaiWebActivity
import com.norsalor.camera.view.StaggeredGridSpan
import com.norsalor.camera.database.WaterGroup
import com.norsalor.camera.home.HomeListAdapter
import com.norsalor.camera.home.HomeTypeAdapter
import com.norsalor.camera.net.bean.HomeListBaseResponse
import com.norsalor.camera.net.bean.HomeTypeBeanResponse
import com.norsalor.camera.view.CenterLayoutManager
import com.google.gson.Gson
import com.lxj.xpopup.core.BottomPopupView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.lxj.xpopup.XPopup
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

class WatermarkMoreDialog(context: Context, private val viewModel: WaterMarkVM) : BottomPopupView(context) {

    /**
     * Category sent to getHomeTypes; nothing in this class changes it, so every tag request uses
     * 1.
     */
    private var categoryId = 1

    private val typeAdapter = HomeTypeAdapter()
    private val listAdapter = HomeListAdapter()

    companion object Launcher {
        fun show(context: Context, watermarkVM: WaterMarkVM) {
            XPopup.Builder(context)
                .isDestroyOnDismiss(true)
                .enableDrag(false)
                .asCustom(WatermarkMoreDialog(context, watermarkVM))
                .show()
        }
    }

    override fun getImplLayoutId(): Int = R.layout.dialog_watermark_more

    /**
     * Height follows screen width rather than height: a 1080 px wide screen gives 1080 * 3 / 4 =
     * 810 px.
     */
    override fun getPopupHeight(): Int = App.getScreenWidth() * 3 / 4

    override fun onCreate() {
        super.onCreate()
        // Adapters must be attached before refreshTypes, because its callback fills typeAdapter
        // and calls loadList, which writes into listAdapter.
        initRecyclerViews()
        refreshTypes()
        bindListeners()
        setupRefresh()
    }

    private fun initRecyclerViews() {
        findViewById<RecyclerView>(R.id.rv_type).apply {
            layoutManager = CenterLayoutManager(this@WatermarkMoreDialog.context, RecyclerView.HORIZONTAL, false)
            adapter = typeAdapter
        }
        val manager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        manager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
        findViewById<RecyclerView>(R.id.rv_list).apply {
            layoutManager = manager
            adapter = listAdapter
            addItemDecoration(StaggeredGridSpan(DisplayUtils.scaleByDensity(12)))
        }
        val footerView = LayoutInflater.from(context).inflate(R.layout.list_overlay_footer, null)
        listAdapter.addFooterView(footerView)
    }

    private fun refreshTypes() {
        ApiManager.apiService.getHomeTypes(categoryId).enqueue(object : ResultCallback<HomeTypeBeanResponse> {
            override fun onSuccess(data: HomeTypeBeanResponse) {
                typeAdapter.setList(data.data)
                typeAdapter.notifyDataSetChanged()
                // loadList is what normally stops the spinners, so when it is not called here they
                // have to be stopped directly.
                if (!data.data.isNullOrEmpty()) {
                    loadList(tagId = data.data[0].tag_id)
                } else {
                    findViewById<SmartRefreshLayout>(R.id.refresh_layout).apply {
                        finishRefresh()
                        finishLoadMore()
                    }
                }
            }

            override fun onError(msg: String, statusCode: Boolean) {
                CommonUtils.logMessage(msg)
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).apply {
                    finishRefresh()
                    finishLoadMore()
                }
            }
        })
    }

    private fun bindListeners() {
        typeAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Tapping the tag that is already selected does nothing, so the list is not
                // reloaded for it.
                if (typeAdapter.selectedPosition == position) return
                typeAdapter.selectedPosition = position
                // Page 1 for the new tag replaces the grid and records this tag in
                // listAdapter.lastId for later pages.
                loadList(tagId = typeAdapter.getItem(position).tag_id)
                adapter.notifyDataSetChanged()
                val recyclerView = findViewById<RecyclerView>(R.id.rv_type)
                // A fresh RecyclerView.State is passed because the layout manager's call needs one
                // and this code has no access to the live state.
                recyclerView.layoutManager?.smoothScrollToPosition(recyclerView, RecyclerView.State(), position)
            }
        })

        listAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val item = listAdapter.getItem(position)
                // Categories other than 1, 3 and 4 are ignored. The JSON in ext_json for category
                // 1 must parse as a WaterGroup.
                when (item.category) {
                    1 -> {
                        val group = Gson().fromJson(item.ext_json, WaterGroup::class.java)
                        viewModel.applyWaterGroup(group)
                        dismiss()
                    }
                    3 -> copyText(item.getPYQExtBean().text)
                    4 -> {
                        val web = item.getWebExtBean()
                        DaMaiWebActivity.launch(
                            this@WatermarkMoreDialog.context,
                            web.url,
                            web.title
                        )
                    }
                }
            }
        })

        val closeIv = findViewById<ImageView>(R.id.iv_back)
        // Repeated taps within 800 ms of the last accepted tap are dropped, so dismiss runs once
        // per burst.
        closeIv.setOnClickListener(ClickDebouncer(closeIv, 800, this))
    }

    private fun setupRefresh() {
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).apply {
            setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(it: RefreshLayout) {
                    // With no tags loaded there is no selected tag id, so the whole chain starts
                    // again from the tag request.
                    if (typeAdapter.data.isNullOrEmpty()) {
                        refreshTypes()
                    } else {
                        loadList(tagId = typeAdapter.getItem(typeAdapter.selectedPosition).tag_id)
                    }
                }
            })
            setOnLoadMoreListener(object : OnLoadMoreListener {
                override fun onLoadMore(it: RefreshLayout) {
                    // pageSize holds the server's page_num, which is used here as the page count:
                    // with pageNum 2 and pageSize 3 page 3 is requested, and at 3 of 3 the spinner
                    // just stops.
                    if (listAdapter.pageNum < listAdapter.pageSize) {
                        loadList(pageNum = listAdapter.pageNum + 1)
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
                    }
                }
            })
        }
    }

    /**
     * The default tagId is only used on page 1; load-more calls rely on lastId instead.
     */
    private fun loadList(tagId: String = "0", pageNum: Int = 1) {
        // 加载后续页时沿用上一次请求的标签 id
        val queryId = if (pageNum == 1) tagId else listAdapter.lastId
        ApiManager.apiService.getHomeList(queryId, pageNum, 1).enqueue(object : ResultCallback<HomeListBaseResponse> {
            override fun onSuccess(data: HomeListBaseResponse) {
                // State changes only on success, so a failed page request leaves pageNum and
                // lastId as they were and the next load-more asks for the same page again.
                listAdapter.pageNum = pageNum
                listAdapter.lastId = queryId
                val currentSize = listAdapter.data.size
                listAdapter.pageSize = data.data.page_num
                // Page 1 first clears the old items and marks their old range changed, then sets
                // the new list. Later pages are appended.
                if (pageNum == 1) {
                    listAdapter.data.clear()
                    listAdapter.notifyItemRangeChanged(0, currentSize)
                    listAdapter.setList(data.data.list)
                } else {
                    listAdapter.addData(data.data.list)
                }
                // Both spinners are stopped whether the call came from refresh, load-more or a tag
                // tap, because this callback cannot tell which one started it.
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).apply {
                    finishRefresh()
                    finishLoadMore()
                }
            }

            override fun onError(msg: String, statusCode: Boolean) {
                CommonUtils.logMessage(msg)
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).apply {
                    finishRefresh()
                    finishLoadMore()
                }
            }
        })
    }

    private fun copyText(text: String) {
        try {
            // The clipboard is taken from the application context. Any exception from the service
            // lookup, the cast or setPrimaryClip is caught and logged, and is not thrown to the
            // click handler.
            val cm = App.appContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            cm.setPrimaryClip(ClipData.newPlainText("朋友圈文案", text))
            CommonUtils.logMessage("文案已复制")
        } catch (e: Exception) {
            e.printStackTrace()
            CommonUtils.logMessage("复制失败：${e.message}")
        }
    }
}
