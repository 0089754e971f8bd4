/*
 * Shows a bottom popup with a horizontal strip of categories above a two-column staggered feed of
 * items. On creation it builds the views, fetches the categories for typeId, and then loads the
 * first page of the feed for the first category's tag_id. Tapping a category reloads page 1 for
 * that tag. Pull-to-refresh reloads either the categories or the current tag, and load-more asks
 * for the next page while pageNum is below pageSize. Each request callback ends both the refresh
 * and load-more indicators. Tapping an item branches on its category: it either hands a parsed
 * bean to the listener and closes, copies text, or opens a web page.
 */
package com.norsalor.camera.main

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.norsalor.camera.App
import com.norsalor.camera.R
import com.norsalor.camera.activity.DaMaiWebActivity
import com.norsalor.camera.view.StaggeredGridSpan
import com.norsalor.camera.home.HomeListAdapter
import com.norsalor.camera.home.HomeTypeAdapter
import com.norsalor.camera.net.bean.HomeBuildPicBean
import com.norsalor.camera.net.bean.HomeListBaseResponse
import com.norsalor.camera.net.bean.HomeTypeBeanResponse
import com.norsalor.camera.view.CenterLayoutManager
import com.google.gson.Gson
import com.lxj.xpopup.core.BottomPopupView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import app.net.api.ApiManager
import app.net.api.ResultCallback
import app.util.CommonUtils
import app.util.DisplayUtils
import app.util.TrackingState
import com.lxj.xpopup.XPopup

class BuildPicMoreDialog(context: Context, private val mListener: BuildPicDialog.BuildPicListener) :
    BottomPopupView(context) {
    /**
     * Passed to getHomeTypes to choose which category set is fetched; nothing shown here changes
     * it.
     */
    private var typeId: Int = 2

    private val typeAdapter = HomeTypeAdapter()
    private val listAdapter = HomeListAdapter()

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_build_pic_more
    }

    override fun getPopupHeight(): Int {
        // Height comes from screen width, not screen height: a 1080 px wide screen gives 1080 * 3
        // / 4 = 810 px.
        return App.getScreenWidth() * 3 / 4
    }

    /**
     * setupViews must run before loadTypes, because the network callbacks fill typeAdapter and
     * listAdapter and touch refresh_layout.
     */
    override fun onCreate() {
        super.onCreate()
        setupViews()
        loadTypes()
        setupListeners()
        setupRefresh()
    }

    private fun setupViews() {
        findViewById<TextView>(R.id.tv_title).text = "更多技巧"

        // 设置类型列表
        findViewById<RecyclerView>(R.id.rv_type).apply {
            layoutManager = CenterLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = typeAdapter
        }

        // 设置内容列表
        findViewById<RecyclerView>(R.id.rv_list).apply {
            // 设置瀑布流布局
            layoutManager =
                StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL).apply {
                    // With gap handling off, the layout manager leaves items in their spans and
                    // does not shuffle them to fill gaps left after scrolling.
                    gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
                }
            adapter = listAdapter
            val itemDecoration = StaggeredGridSpan(DisplayUtils.scaleByDensity(12))
            addItemDecoration(itemDecoration)
        }

        // The header is inflated with no parent and attached through the adapter, so it scrolls as
        // part of rv_list above the grid items.
        LayoutInflater.from(context).inflate(R.layout.dialog_build_pic_more_header, null)
            .also { header ->
                listAdapter.addHeaderView(header)
            }
    }

    private fun loadTypes() {
        ApiManager.apiService.getHomeTypes(typeId)
            .enqueue(object : ResultCallback<HomeTypeBeanResponse> {
                override fun onSuccess(data: HomeTypeBeanResponse) {
                    typeAdapter.setList(data.data)
                    typeAdapter.notifyDataSetChanged()
                    val list = data.data
                    // With no categories there is no tag to load, so the indicators are stopped
                    // here instead of by loadList.
                    if (list != null && list.isNotEmpty()) {
                        loadList(data.data[0].tag_id)
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
                        findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
                    }
                }

                override fun onError(msg: String, isNetError: Boolean) {
                    CommonUtils.logMessage(msg)
                    findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
                    findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
                }
            })
    }

    /**
     * Page 1 sends the given tagId. Later pages resend the listAdapter.lastId stored by the
     * previous success. For example, tag "5" loaded as page 1 stores "5", so page 2 also sends
     * "5".
     */
    private fun loadList(tagId: String = "0", page: Int = 1) {
        var lastId: String = tagId
        if (page != 1) lastId = listAdapter.lastId
        ApiManager.apiService.getHomeList(lastId, page, 1)
            .enqueue(object : ResultCallback<HomeListBaseResponse> {
                override fun onSuccess(data: HomeListBaseResponse) {
                    listAdapter.pageNum = page
                    listAdapter.lastId = lastId
                    // The old item count is read before anything is cleared, so page 1 can report
                    // the range that was replaced.
                    val positionStart = listAdapter.data.size
                    // The response's page_num is kept as pageSize, which the load-more listener
                    // treats as the last page number.
                    listAdapter.pageSize = data.data.page_num
                    // Page 1 replaces the whole list, while any other page appends to it.
                    if (page == 1) {
                        listAdapter.data.clear()
                        listAdapter.notifyItemRangeChanged(0, positionStart)
                        listAdapter.setList(data.data.list)
                    } else listAdapter.addData(data.data.list)

                    findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
                    findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
                }

                override fun onError(msg: String, isNetError: Boolean) {
                    CommonUtils.logMessage(msg)
                    findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
                    findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
                }
            })
    }

    // 防重复点击：距上次点击超过间隔时关闭弹窗
    class ThrottledClickListener(
        private val target: View,
        private val interval: Long,
        private val dialog: BuildPicMoreDialog
    ) : View.OnClickListener {

        override fun onClick(view: View) {
            val currentTime = System.currentTimeMillis()
            val lastClickTime = target.lastClickTime

            // Checkable views always pass the check. Other views must be clicked more than
            // interval ms after the last accepted click; with 800 ms, a click 500 ms after the
            // previous one is ignored.
            if (currentTime - lastClickTime > interval || target is Checkable) {
                target.lastClickTime = currentTime
                dialog.dismiss()
            }
        }
    }

    private fun setupListeners() {
        typeAdapter.setOnItemClickListener { adapter, _, position ->
            if (typeAdapter.selectedPosition == position) return@setOnItemClickListener
            typeAdapter.selectedPosition = position
            // 加载对应风格的列表
            loadList(typeAdapter.getItem(position).tag_id)
            adapter.notifyDataSetChanged()
            // Scrolls the category strip so that the newly selected tab is brought into view.
            findViewById<RecyclerView>(R.id.rv_type).layoutManager?.smoothScrollToPosition(
                findViewById<RecyclerView>(R.id.rv_type), RecyclerView.State(), position
            )
        }
        // Only categories 2, 3 and 4 are handled; a child click on an item with any other category
        // has no effect.
        listAdapter.setOnItemChildClickListener { adapter, view, position ->
            val item = listAdapter.getItem(position)
            when (item.category) {
                2 -> {
                    // ext_json is parsed with Gson into a HomeBuildPicBean, passed to the caller's
                    // listener, and then the popup closes.
                    mListener.onPicSelected(Gson().fromJson(item.ext_json, HomeBuildPicBean::class.java))
                    dismiss()
                }
                3 -> {
                    // 处理朋友圈文案点击复制
                    copyText(item.getPYQExtBean().text)
                }
                4 -> {
                    // 跳转到网页
                    DaMaiWebActivity.launch(
                        context,
                        item.getWebExtBean().url,
                        item.getWebExtBean().title
                    )
                }
            }
        }
        // The back icon uses the throttled listener, so rapid repeated taps trigger dismiss only
        // once per interval.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(ThrottledClickListener(
            findViewById(R.id.iv_back),
            800L,
            this
        ))
    }

    private fun setupRefresh() {
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            val data = typeAdapter.data
            // If the category request failed or returned nothing, refresh retries the categories;
            // otherwise it reloads page 1 of the selected tag.
            if (data == null || data.isEmpty()) {
                loadTypes()
            } else {
                loadList(typeAdapter.getItem(typeAdapter.selectedPosition).tag_id)
            }
        }
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnLoadMoreListener {
            // For example, with pageNum 2 and pageSize 3, page 3 is requested; once pageNum
            // reaches 3, the indicator is simply stopped.
            if (listAdapter.pageNum < listAdapter.pageSize) {
                loadList(page = listAdapter.pageNum + 1)
            } else {
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
            }
        }
    }

    /**
     * 复制文字到剪贴板
     */
    private fun copyText(text: String) {
        // Any exception from the clipboard service is caught and logged, so a failed copy does not
        // propagate out of the click handler.
        try {
            // The clipboard is obtained through the application context rather than the popup's
            // context.
            val clipboardManager = App.appContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clipData = ClipData.newPlainText("朋友圈文案", text)
            clipboardManager.setPrimaryClip(clipData)
            CommonUtils.logMessage("文案已复制")
        } catch (e: Exception) {
            e.printStackTrace()
            CommonUtils.logMessage("复制失败：${e.message}")
        }
    }

    companion object {
        /**
         * Records the tracking event, then shows the popup. Dragging is enabled and outside
         * touches do not dismiss it, so it closes by dragging, by the back icon, or by picking a
         * category-2 item.
         */
        fun show(context: Context, listener: BuildPicDialog.BuildPicListener) {
            TrackingState.trackEvent(context, "posePage_click_more")
            // 显示对话框
            XPopup.Builder(context)
                .enableDrag(true)
                .dismissOnTouchOutside(false)
                .asCustom(BuildPicMoreDialog(context, listener))
                .show()
        }
    }
}
