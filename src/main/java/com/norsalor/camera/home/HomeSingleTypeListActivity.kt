/*
 * Shows one category of home content: a horizontal strip of tags fetched for the `type` extra, and
 * a two-column staggered list of items for the selected tag. onCreate sets the title from `type`,
 * attaches both RecyclerViews, and then calls loadTypes. When tags come back, loadTypes loads page
 * 1 of the first tag through loadListPage. Tag clicks, pull-to-refresh and load-more also all go
 * through loadListPage, which stores pageNum, lastId and pageSize on listAdapter so the next
 * load-more knows where to continue. Item clicks are routed by the item's category and by the
 * clicked child view to a share dialog, a detail popup, a poster download, a web page, a mini
 * program, the clipboard or another activity.
 */
package com.norsalor.camera.home

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norsalor.camera.R
import com.norsalor.camera.activity.DaMaiWebActivity
import com.norsalor.camera.base.BaseActivity
import com.norsalor.camera.view.StaggeredGridSpan
import com.norsalor.camera.main.MainActivity
import com.norsalor.camera.net.bean.HomeListBaseResponse
import com.norsalor.camera.net.bean.HomeTagBean
import com.norsalor.camera.net.bean.HomeTypeBeanResponse
import com.norsalor.camera.net.bean.PosterBeanResponse
import com.norsalor.camera.post.PhotoPosterEditActivity
import com.norsalor.camera.view.CenterLayoutManager
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.lxj.xpopup.XPopup
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import app.home.emptyFunWithPermission
import app.home.onHomeSingleTypeStoragePermissionResult
import app.net.api.ApiManager
import app.net.api.ResultCallback
import app.util.CommonUtils
import app.util.DisplayUtils
import app.util.LoadingDialogManager
import app.util.TrackingState
import kotlinx.android.synthetic.main.activity_home_single_type_list.*

/**
 * 按类型展示标签与对应列表的页面
 */
class HomeSingleTypeListActivity: BaseActivity()  {
    // Tag strip adapter; its selectedPosition decides which tag a pull-to-refresh reloads.
    private val typeAdapter = HomeTypeAdapter()
    // List adapter that also carries the paging state (pageNum, lastId, pageSize), which
    // loadListPage writes only after a successful response.
    private val listAdapter = HomeListAdapter()
    /**
     * 3--素材
     * 2--技巧
     * 1--模版
     * 4--网页链接
     */
    private var type = 3
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_single_type_list)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        // Must be read before loadTypes, which sends this.type to getHomeTypes. A missing extra
        // falls back to 3, and any value outside 1 to 4 gets the 水印模版 title.
        this.type = intent.getIntExtra("type", 3)
        findViewById<TextView>(R.id.tv_title).text =
            when (type) {
                3 -> "发圈素材"
                2 -> "拍款技巧"
                1 -> "水印模版"
                4 -> "网页连接"
                else -> "水印模版"
            }
        // Adapters are attached before loadTypes so that its callback has somewhere to put the
        // data.
        initRecyclerViews()
        loadTypes()
        setupClickListeners()
        setupRefreshLayout()
        requestPermissions()
    }

    private fun setupClickListeners() {
        typeAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // A repeat click on the selected tag is ignored, so page 1 of the same list is not
                // fetched again.
                if (typeAdapter.selectedPosition == position) return
                typeAdapter.selectedPosition = position
                val item = typeAdapter.getItem(position)
                //加载数据
                loadListPage(item.tag_id, 1, false)
                // A full refresh redraws both the previously selected tag and the newly selected
                // one.
                adapter.notifyDataSetChanged()
                //尝试将点击的item移动到中心位置
                rv_type.layoutManager
                    ?.smoothScrollToPosition(rv_type, RecyclerView.State(), position)
            }
        })

        listAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                //点击模版（点击item的其他地方)
                TrackingState.trackEvent(this@HomeSingleTypeListActivity, "templatesPage_click_templates", mapOf("type" to "${type}-"))
                val curItem = listAdapter.getItem(position)
                // This check runs before any view id check, so a category 7 item opens
                // HomeSeriesActivity whichever child was clicked; the tracking event above still
                // fires.
                if( 7 == curItem.category ) {
                    val intent = Intent(this@HomeSingleTypeListActivity, HomeSeriesActivity::class.java)
                    intent.putExtra("id", curItem.template_id)
                    intent.putExtra("json", curItem.ext_json)
                    startActivity(intent)
                    return
                }

                when (view.id) {
                    R.id.iv_home_pyq_share -> {
                        //分享
                        HomeShareDialog.show(
                            this@HomeSingleTypeListActivity,
                            curItem.ext_json,
                            "1--",
                            curItem.template_id
                        )
                    }
                    R.id.iv_image_tag -> {
                        // Requires the item's poster extra to carry poster_template_id; the poster
                        // is fetched first and the editor opens only after the response.
                        downloadPosterAndOpen(curItem.getPYQExtBean().poster_template_id!!)
                    }
                    else -> {
                        // The detail popup opens only for a non-VIP item clicked on that child id.
                        // VIP items and other children fall through to the category routing below.
                        if (!curItem.is_vip_resource && view.id == 2131296479) {
                            //模版详情弹窗
                            XPopup.Builder(this@HomeSingleTypeListActivity)
                                .isDestroyOnDismiss(true)
                                .asCustom(HomeDetailDialog(this@HomeSingleTypeListActivity, curItem))
                                .show()
                        } else {
                            //根据category，决定跳转到哪个page
                            when (curItem.category) {
                                // The category is passed on as MainActivity's type; for example,
                                // category 2 opens MainActivity with type 2 and the item's
                                // ext_json. Categories not listed in this when, such as 6 or 8, do
                                // nothing.
                                1, 2 -> {
                                    openMainActivityWithType(curItem.ext_json, curItem.category)
                                }
                                4 -> {
                                    DaMaiWebActivity.launch(
                                        this@HomeSingleTypeListActivity,
                                        curItem.getWebExtBean().url,
                                        curItem.getWebExtBean().title
                                    )
                                }
                                5 -> {
                                    //微信小程序
                                    val curWXMINIExtBean = curItem.getWXMINExtBean()
                                    CommonUtils.launchMiniProgram(curWXMINIExtBean.path)
                                }
                                3 -> {
                                    copyToClipboard(curItem.getPYQExtBean().text)
                                }
                                9 -> {
                                    openPhotoPosterEditWithJson(curItem.ext_json)
                                }
                            }
                        }
                    }
                }

            }
        })

        //返回按钮
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(ThrottledClickListener(findViewById<ImageView>(R.id.iv_back), 800, this))
    }

    private fun copyToClipboard(text: String?) {
        try {
            // Any exception from the clipboard service or the copy is caught and reported through
            // logMessage rather than propagated.
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText(
                "朋友圈文案",
                text
            )
            clipboard.setPrimaryClip(clip)
            CommonUtils.logMessage("文案已复制")
        } catch (e: Exception) {
            e.printStackTrace()
            CommonUtils.logMessage("复制失败：${e.message}")
        }
    }

    private fun downloadPosterAndOpen(posterId: String) {
        // Both callbacks dismiss this loading dialog before doing anything else, so it closes on
        // success, on an empty result and on error.
        LoadingDialogManager.showLoading(this, "素材准备中...")
        ApiManager.apiService.getPosterTemplate(posterId).enqueue(object: ResultCallback<PosterBeanResponse> {
            override fun onSuccess(response: PosterBeanResponse) {
                LoadingDialogManager.dismissLoading()
                // A response without data opens nothing and asks the user to upgrade.
                if (response.data == null) {
                    CommonUtils.logMessage("当前版本不支持此海报，请升级版本")
                    return
                }
                this@HomeSingleTypeListActivity.openPhotoPosterEditWithJson(
                    response.data!!.ext_json
                )
            }

            override fun onError(msg: String, isNetIssue: Boolean) {
                LoadingDialogManager.dismissLoading()
                CommonUtils.logMessage(msg)
            }
        })
    }

    // Hands the item's ext_json and category to MainActivity as the "json" and "type" extras.
    private fun openMainActivityWithType(json: String, imgType: Int) {
        val intent = Intent(this, MainActivity::class.java)

        intent.putExtra("type", imgType)
        intent.putExtra("json", json)
        startActivity(intent)
    }

    // Used by category 9 items directly and by downloadPosterAndOpen after the poster template
    // arrives.
    private fun openPhotoPosterEditWithJson(json: String) {
        val intent = Intent(this, PhotoPosterEditActivity::class.java)
        intent.putExtra("json", json)
        startActivity(intent)
    }

    private fun initRecyclerViews() {
        //类别
        rv_type.layoutManager = CenterLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rv_type.adapter = typeAdapter
        //类别内容
        val manager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        //不做间隙处理
        manager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
        rv_list.layoutManager = manager
        rv_list.adapter = listAdapter
        // Spacing between grid cells is 12 scaled by screen density.
        rv_list.addItemDecoration(StaggeredGridSpan(DisplayUtils.scaleByDensity(12)))
        val headView =
            LayoutInflater.from(this@HomeSingleTypeListActivity)
            .inflate(R.layout.layout_home_list_head_empty, null)
        // The empty header is added before any data arrives, so it stays first in the list across
        // page-1 reloads.
        listAdapter.addHeaderView(headView)
    }

    private fun loadTypes() {
        ApiManager.apiService
            .getHomeTypes(this.type)
            .enqueue(object : ResultCallback<HomeTypeBeanResponse> {
                override fun onSuccess(resource: HomeTypeBeanResponse) {
                    typeAdapter.setList(resource.data)
                    typeAdapter.notifyDataSetChanged()
                    // Loads page 1 of the first tag. When the list is null or empty there is no
                    // follow-up request, so the refresh and load-more states have to be ended
                    // here.
                    if (resource.data != null && resource.data!!.isNotEmpty()) {
                        loadListPage(resource.data!![0].tag_id)
                    } else {
                        refresh_layout.finishRefresh()
                        refresh_layout.finishLoadMore()
                    }
                }

                override fun onError(msg: String, isNetIssue: Boolean) {
                    CommonUtils.logMessage(msg)
                    refresh_layout.finishRefresh()
                    refresh_layout.finishLoadMore()
                }
            })
    }

    // Page 1 queries by the given tag id, while later pages query by listAdapter.lastId, so
    // load-more can pass "0" as a placeholder. For example, page 1 of tag "a" stores lastId "a",
    // and the next load-more then sends ("a", 2). A failed request leaves pageNum unchanged, so
    // the next load-more retries the same page.
    private fun loadListPage(typeId: String = "0", pageNum: Int = 1, toast: Boolean = false) {
        //根据页数判读加载参数Id
        val curLastId: String = if(pageNum == 1) typeId else listAdapter.lastId
        ApiManager.apiService
            .getHomeList(curLastId, pageNum, 1)
            .enqueue(object : ResultCallback<HomeListBaseResponse> {
                override fun onSuccess(resource: HomeListBaseResponse) {
                    listAdapter.pageNum = pageNum
                    listAdapter.lastId = curLastId

                    val currentSize = listAdapter.data.size
                    // The response's page_num becomes pageSize, which load-more compares with
                    // pageNum to decide whether another page exists.
                    listAdapter.pageSize = resource.data.page_num
                    if (pageNum == 1) {
                        // Page 1 replaces the list by clearing the old rows and then setting the
                        // new ones; later pages are appended instead.
                        listAdapter.data.clear()
                        listAdapter.notifyItemRangeChanged(0, currentSize)
                        listAdapter.setList(resource.data.list)
                    } else {
                        listAdapter.addData(resource.data.list)
                    }
                    refresh_layout.finishRefresh()
                    refresh_layout.finishLoadMore()
                    // The "latest content" message appears only for a page-1 load requested with
                    // toast set to true.
                    if( pageNum == 1 && toast ) {
                        CommonUtils.logMessage("已经是最新内容啦")
                    }
                }

                // Errors leave the list and paging state as they were and only stop the refresh
                // and load-more indicators.
                override fun onError(msg: String, isNetIssue: Boolean) {
                    CommonUtils.logMessage(msg)
                    refresh_layout.finishRefresh()
                    refresh_layout.finishLoadMore()
                }
            })
    }

    fun requestPermissions() {
        emptyFunWithPermission()
    }

    fun showStoragePermissionTip() {
        showPermissionDialog("存储权限",
            "这样才能保存图片噢～",
            "未授予【存储权限】，将无法保存图片")
    }

    private fun setupRefreshLayout() {
        refresh_layout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                val dataList = typeAdapter.data
                // With no tags, for example after the first load failed or returned none, a
                // refresh retries loadTypes; otherwise it reloads page 1 of the selected tag.
                if ( null == dataList || dataList.isEmpty()) {
                    loadTypes()
                } else {
                    val curItem: HomeTagBean =
                        typeAdapter.getItem(typeAdapter.selectedPosition)
                    loadListPage(curItem.tag_id, 1, false)
                }
            }
        })

        refresh_layout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                // For example, pageNum 2 with pageSize 5 fetches page 3. Once pageNum reaches
                // pageSize, the load-more indicator is just stopped.
                if (listAdapter.pageNum < listAdapter.pageSize) {
                    loadListPage("0", listAdapter.pageNum + 1, false)
                } else {
                    refresh_layout.finishLoadMore()
                }
            }
        })
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The grant results are handed on to onHomeSingleTypeStoragePermissionResult after the
        // base class has handled them.
        onHomeSingleTypeStoragePermissionResult(requestCode, grantResults)
    }

    fun emptyFun() {
    }
}
