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
import com.norsalor.camera.common.StaggeredGridSpan
import com.norsalor.camera.database.WaterGroup
import com.norsalor.camera.home.HomeListAdapter
import com.norsalor.camera.home.HomeTypeAdapter
import com.norsalor.camera.net.bean.HomeListBaseResponse
import com.norsalor.camera.net.bean.HomeTypeBeanResponse
import com.norsalor.camera.view.CenterLayoutManager
import com.google.gson.Gson
import com.lxj.xpopup.core.BottomPopupView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import d.e.a.a.a.f.b_2
import d.e.a.a.a.f.d_2
import d.n.b.a.a_2
import d.r.a.b.c.a.f_2
import d.r.a.b.c.c.e_2
import d.r.a.b.c.c.g_2

/**
 * Bottom sheet listing watermark templates by tag, with pull-to-refresh and paged loading for the
 * selected tag.
 */
class WatermarkMoreDialog(context: Context, private val viewModel: WaterMarkVM) : BottomPopupView(context) {

    private var categoryId = 1

    private val typeAdapter = HomeTypeAdapter()
    private val listAdapter = HomeListAdapter()

    companion object Launcher {
        fun show(context: Context, watermarkVM: WaterMarkVM) {
            a_2(context)
                .n(true)
                .j(false)
                .e(WatermarkMoreDialog(context, watermarkVM))
                .C()
        }
    }

    override fun getImplLayoutId(): Int = R.layout.dialog_watermark_more

    /**
     * Height follows screen width, not height: a 1080-pixel-wide screen gives 810.
     */
    override fun getPopupHeight(): Int = App.screenWidth * 3 / 4

    override fun x() {
        super.x()
        // Adapters are attached before any request starts, so the async callbacks always find them
        // bound.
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
        listAdapter.U(footerView)
    }

    private fun refreshTypes() {
        ApiManager.apiService.getHomeTypes(categoryId).enqueue(object : ResultCallback<HomeTypeBeanResponse> {
            override fun onSuccess(data: HomeTypeBeanResponse) {
                typeAdapter.X(data.data)
                typeAdapter.notifyDataSetChanged()
                // With no tags, no list request is sent, so the refresh layout gets the same
                // closing calls as after a request.
                if (!data.data.isNullOrEmpty()) {
                    loadList(tagId = data.data[0].tag_id)
                } else {
                    findViewById<SmartRefreshLayout>(R.id.refresh_layout).apply {
                        o()
                        j()
                    }
                }
            }

            override fun onError(msg: String, statusCode: Boolean) {
                CommonUtils.showToast(msg)
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).apply {
                    o()
                    j()
                }
            }
        })
    }

    private fun bindListeners() {
        typeAdapter.c0(object : d_2 {
            override fun a(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Tapping the already selected tag does nothing, so it doesn't reload page one.
                if (typeAdapter.selectedPosition == position) return
                typeAdapter.selectedPosition = position
                // Default pageNum 1 makes loadList use this tag id and replace the list.
                loadList(tagId = typeAdapter.getItem(position).tag_id)
                adapter.notifyDataSetChanged()
                val recyclerView = findViewById<RecyclerView>(R.id.rv_type)
                recyclerView.layoutManager?.smoothScrollToPosition(recyclerView, RecyclerView.State(), position)
            }
        })

        listAdapter.Z(object : b_2 {
            override fun a(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                val item = listAdapter.getItem(position)
                when (item.category) {
                    1 -> {
                        // Category 1 items carry a WaterGroup as JSON in ext_json. Categories
                        // other than 1, 3 and 4 do nothing on tap.
                        val group = Gson().fromJson(item.ext_json, WaterGroup::class.java)
                        viewModel.applyWaterGroup(group)
                        m()
                    }
                    3 -> copyText(item.pYQExtBean.text)
                    4 -> {
                        val web = item.webExtBean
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
        closeIv.setOnClickListener(ClickDebouncer(closeIv, 800, this))
    }

    private fun setupRefresh() {
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).apply {
            C(object : g_2 {
                override fun e(it: f_2) {
                    // An empty tag list means the tags never loaded, so refresh retries them
                    // rather than the list.
                    if (typeAdapter.s().isNullOrEmpty()) {
                        refreshTypes()
                    } else {
                        loadList(tagId = typeAdapter.getItem(typeAdapter.selectedPosition).tag_id)
                    }
                }
            })
            B(object : e_2 {
                override fun a(it: f_2) {
                    // pageSize holds the server's page_num and is used as a page count: at page 2
                    // of 3 this loads page 3, and at 3 of 3 it loads nothing.
                    if (listAdapter.pageNum < listAdapter.pageSize) {
                        loadList(pageNum = listAdapter.pageNum + 1)
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.refresh_layout).j()
                    }
                }
            })
        }
    }

    private fun loadList(tagId: String = "0", pageNum: Int = 1) {
        // 加载后续页时沿用上一次请求的标签 id
        val queryId = if (pageNum == 1) tagId else listAdapter.lastId
        ApiManager.apiService.getHomeList(queryId, pageNum, 1).enqueue(object : ResultCallback<HomeListBaseResponse> {
            override fun onSuccess(data: HomeListBaseResponse) {
                // Paging state changes only on success, so a failed page is requested again next
                // time.
                listAdapter.pageNum = pageNum
                listAdapter.lastId = queryId
                // The size is read before clearing so the range notification covers the rows that
                // were shown.
                val currentSize = listAdapter.s().size
                listAdapter.pageSize = data.data.page_num
                if (pageNum == 1) {
                    listAdapter.s().clear()
                    listAdapter.notifyItemRangeChanged(0, currentSize)
                    listAdapter.X(data.data.list)
                } else {
                    listAdapter.g(data.data.list)
                }
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).apply {
                    o()
                    j()
                }
            }

            override fun onError(msg: String, statusCode: Boolean) {
                CommonUtils.showToast(msg)
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).apply {
                    o()
                    j()
                }
            }
        })
    }

    /**
     * Copy failures are caught and shown as a toast instead of propagating.
     */
    private fun copyText(text: String) {
        try {
            val cm = App.appContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            cm.setPrimaryClip(ClipData.newPlainText("朋友圈文案", text))
            CommonUtils.showToast("文案已复制")
        } catch (e: Exception) {
            e.printStackTrace()
            CommonUtils.showToast("复制失败：${e.message}")
        }
    }
}
