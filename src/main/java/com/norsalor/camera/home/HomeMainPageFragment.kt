/*
 * Runs the home screen: a tab row of server tags with a trailing collection tab, a horizontal row
 * of types for the chosen tag, and a two-column staggered list of materials with pull-to-refresh
 * and paging. Tag tabs fill the list through loadHomeList and the collection tab through loadList.
 * Both share listAdapter, its paging fields and homeListRequestSeq, so an outdated reply is
 * dropped. onCreateView sets refreshLayout and requests the tags, onViewCreated wires the views
 * and homeTopFragment, and onActivityCreated attaches the list header, the refresh handlers and
 * the item handlers. Item taps dispatch on category and on the tapped child to activities,
 * dialogs, the clipboard or a poster fetch.
 */
package com.norsalor.camera.home

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norsalor.camera.App
import com.norsalor.camera.R
import com.norsalor.camera.activity.DaMaiWebActivity
import com.norsalor.camera.activity.ListEditPhotoActivity
import com.norsalor.camera.view.StaggeredGridSpan
import com.norsalor.camera.main.MainActivity
import com.norsalor.camera.net.bean.HomeBannerBaseResponse
import com.norsalor.camera.net.bean.HomeBannerBean
import com.norsalor.camera.net.bean.HomeListBaseResponse
import com.norsalor.camera.net.bean.HomeTagBeanV25
import com.norsalor.camera.net.bean.HomeTypeBeanResponseV25
import com.norsalor.camera.net.bean.HomeWXMINExtBean
import com.norsalor.camera.net.bean.HomeWebExtBean
import com.norsalor.camera.net.bean.PosterBeanResponse
import com.norsalor.camera.post.PhotoPosterEditActivity
import com.norsalor.camera.post.VideoPostPreviewActivity
import com.norsalor.camera.view.CenterLayoutManager
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.tabs.TabLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import jp.wasabeef.glide.transformations.BlurTransformation

import app.home.HomeGuideHelper
import app.home.onHomeMainStoragePermissionResult
import app.home.openMatisseWithPermission
import app.net.api.ApiManager
import app.net.api.ResultCallback
import app.util.CommonUtils
import app.util.DisplayUtils
import app.util.LoadingDialogManager
import app.util.SpanTextHelper
import app.util.TrackingState

import kotlin.math.abs

class HomeMainPageFragment : Fragment() {

    /**
     * Equals 17; openMatisse starts the picker with it, and onActivityResult acts only on results
     * that carry it.
     */
    private val requestCode = 0b10001

    /**
     * Shared by the tag lists and the collection; its pageNum, pageSize and lastId carry paging
     * state from one load to the next.
     */
    private val listAdapter = HomeListAdapter()
    private val typeAdapter = HomeTypeAdapter2()

    /**
     * Holds the last banner from loadBanner, and onBannerClick reads is_jump, category and
     * ext_json from it, so until a reply arrives taps use the default bean.
     */
    private var banner = HomeBannerBean.createDefault()
    /**
     * Tab index i maps to tagList[i], and the collection tab sits at index tagList.size; every tab
     * check in this class relies on that layout.
     */
    private var tagList: List<HomeTagBeanV25> = ArrayList()

    /**
     * Bumped by each page-1 home list load and each collection load. A list response whose value
     * no longer matches belongs to an older selection and is dropped.
     */
    private var homeListRequestSeq = 0

    /**
     * loadBanner sets its guideImageUrl, loadHomeList swaps the first item's image for the guide,
     * and the click handlers restore it.
     */
    private val dialogHelper = HomeGuideHelper()

    /**
     * Set in onCreateView; like homeTopFragment, which is set in onViewCreated, any use before
     * assignment throws.
     */
    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var homeTopFragment: HomeTopFragment

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_home_page_main, null)

        // 监听 AppBarLayout 的偏移量变化
        setupAppBarScroll(rootView)

        refreshLayout = rootView.findViewById(R.id.refresh_layout)
        // Tags are requested before the view exists; the success callback returns early if view is
        // null and builds the tabs from the reply.
        loadTypes()
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The banner and the five top entries each get their own listener with an 800 ms debounce;
        // the banner listener ends in onBannerClick.
        view.findViewById<ImageView>(R.id.iv_banner).setOnClickListener(BannerClickListener(view.findViewById(R.id.iv_banner), 800, this))

        val tabLayout = view.findViewById<TabLayout>(R.id.tab_layout)
        // Registered before loadTypes adds any tabs, so it already hears the selection made when
        // the first tab is added.
        tabLayout.addOnTabSelectedListener(tabListener)

        // Requires the first child fragment to be HomeTopFragment, or the cast throws. It starts
        // in direct mode because the app bar starts expanded, with its entries showing.
        homeTopFragment = childFragmentManager.fragments[0] as HomeTopFragment
        homeTopFragment.isDirectMode = true
        homeTopFragment.fallbackAction = { onBannerClick() }

        view.findViewById<ImageView>(R.id.iv_top_camera).setOnClickListener(UpShootClickListener(view.findViewById(R.id.iv_top_camera), 800, this))
        view.findViewById<ImageView>(R.id.iv_top_edit).setOnClickListener(EditClickListener(view.findViewById(R.id.iv_top_edit), 800, this))
        view.findViewById<ImageView>(R.id.iv_top_water_group).setOnClickListener(WmTemplateClickListener(view.findViewById(R.id.iv_top_water_group), 800, this))
        view.findViewById<ImageView>(R.id.iv_top_skill).setOnClickListener(ShootSkillClickListener(view.findViewById(R.id.iv_top_skill), 800, this))
        view.findViewById<ImageView>(R.id.iv_top_pyq).setOnClickListener(MomentsClickListener(view.findViewById(R.id.iv_top_pyq), 800, this))

        view.findViewById<RecyclerView>(R.id.rv_type).layoutManager = CenterLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        view.findViewById<RecyclerView>(R.id.rv_type).adapter = typeAdapter

        // Two columns; GAP_HANDLING_NONE stops the manager from moving items between spans to
        // close gaps during scrolling.
        val layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        layoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
        view.findViewById<RecyclerView>(R.id.rv_list).layoutManager = layoutManager
        view.findViewById<RecyclerView>(R.id.rv_list).adapter = listAdapter
        view.findViewById<RecyclerView>(R.id.rv_list).addItemDecoration(StaggeredGridSpan(DisplayUtils.scaleByDensity(12)))
    }

    private fun setupAppBarScroll(rootView: View) {
        val appBarLayout = rootView.findViewById<AppBarLayout>(R.id.app_bar)
        appBarLayout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            // verticalOffset runs from 0 when fully expanded to -totalScrollRange when fully
            // collapsed, and a null bar skips the update. The callback reads homeTopFragment,
            // which is assigned only in onViewCreated.
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                val totalScrollRange = appBarLayout?.totalScrollRange ?: return
                val progress = abs(verticalOffset).toFloat() / totalScrollRange
                // The toolbar stays transparent until the bar has collapsed past 80%, then fades
                // in linearly: progress*5 - 4 maps 0.8 to 0 and 1.0 to 1. For example, a range of
                // 500 and an offset of -450 give progress 0.9 and alpha 0.5.
                if (-verticalOffset > totalScrollRange * 0.8) {
                    val alpha = progress * 5 - 4
                    rootView.findViewById<Toolbar>(R.id.toolbar).alpha = alpha
                } else {
                    rootView.findViewById<Toolbar>(R.id.toolbar).alpha = 0f
                }
                // Direct mode is off only when the app bar is completely collapsed, where the
                // toolbar has hidden the entries.
                homeTopFragment.isDirectMode = -verticalOffset < totalScrollRange
            }
        })
    }

    private fun setupListHeader() {
        // The header holds iv_rv_head, which loadHomeList fills with the tag image and the
        // collection tab hides; it is inflated without a parent.
        val headView = LayoutInflater.from(activity).inflate(R.layout.rv_home_list_head_item, null)
        listAdapter.addHeaderView(headView)
    }

    private fun setupClickListeners() {
        // 大类切换
        typeAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, v: View, position: Int) {
                // Tapping the type that is already selected does nothing, so no reload starts.
                if (typeAdapter.selectedPosition == position) {
                    return
                }
                // Undoes the guide image swap before the list is replaced with the new type's
                // items.
                dialogHelper.restoreImgUrl()

                typeAdapter.selectedPosition = position
                // This is a page-1 load, so it bumps homeListRequestSeq, and any reply still
                // pending for the previous type is dropped.
                loadHomeList(typeAdapter.getItem(position).tag_id)
                adapter.notifyDataSetChanged()

                // 平滑移动选中项到中心位置
                view?.findViewById<RecyclerView>(R.id.rv_type)?.let { rv ->
                    // 获取 RecyclerView 的布局管理器
                    val layoutManager = rv.layoutManager
                    // Scrolls the type row toward the tapped position with a fresh
                    // RecyclerView.State; where the item lands is decided by CenterLayoutManager.
                    if (layoutManager!=null) {
                        // 使用 smoothScrollToPosition 方法
                        layoutManager.smoothScrollToPosition(rv, RecyclerView.State(), position)
                    }
                }
            }
        })
        // 点击素材
        listAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, v: View, position: Int) {
                // position is used directly as an index into the adapter's data.
                val item = listAdapter.getItem(position)

                // The type and isDialog values get a trailing '-'; isDialog is true when the tap
                // hit cv_wrap.
                TrackingState.trackEvent(requireContext(), "homepage_click_template", mapOf("type" to "${item.category}-", "template_id" to item.template_id, "isDialog" to "${v.id == R.id.cv_wrap}-"))

                // Gif或图轮播
                if (dialogHelper.isPendingTag(listAdapter.lastId)) {
                    dialogHelper.restoreImgUrl(listAdapter.getItem(0))
                    try {
                        // headerLayoutCount is the adapter position of data item 0, because header
                        // rows come first; a failed notify is only printed.
                        listAdapter.notifyItemChanged(listAdapter.headerLayoutCount)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // Categories 6 and 7 open their screens whichever child was tapped; category 6
                // hands the item over through a static field that is set before startActivity.
                if (6 == item.category) {
                    val intent = Intent(getContext(), VideoPostPreviewActivity::class.java)
                    VideoPostPreviewActivity.sharedBean = item
                    startActivity(intent)
                    return
                }

                if (7 == item.category) {
                    val intent = Intent(getContext(), HomeSeriesActivity::class.java)
                    intent.putExtra("id", item.template_id)
                    intent.putExtra("json", item.ext_json)
                    startActivity(intent)
                    return
                }

                // Next, the share icon and the image tag are handled the same way for every other
                // category.
                when (v.id) {
                    R.id.iv_home_pyq_share -> {
                        HomeShareDialog.show(requireContext(), item.ext_json, "1--", item.template_id)
                        return
                    }

                    R.id.iv_image_tag -> {
                        // Fetches the poster template named in the item's ext data;
                        // poster_template_id must be non-null here.
                        requestPoster(item.getPYQExtBean().poster_template_id!!)

                        return
                    }
                }

                // A non-VIP item tapped on cv_wrap shows the detail popup instead, so only VIP
                // items, or taps on other children, reach the category dispatch below.
                if (!item.is_vip_resource && v.id == R.id.cv_wrap) {
                    XPopup.Builder(getContext()).isDestroyOnDismiss(true).asCustom(
                        HomeDetailDialog(requireContext(), item)
                    ).show()
                    return
                }

                // Categories other than 1, 2, 3, 4, 5 and 9 fall through without any action; 6 and
                // 7 have already returned above.
                when (item.category) {
                    1, 2 -> {
                        openMainActivity(item.ext_json, item.category)
                    }

                    3 ->{
                        // Copies the moments text from the item's ext data.
                        copyToClipboard(item.getPYQExtBean().text)
                    }

                    4 -> {
                        openDaMaiWebActivity(item.getWebExtBean())
                    }

                    5 -> {
                        openMiniApp(item.getWXMINExtBean())
                    }

                    9 -> {
                        openPhotoPosterEdit(item.ext_json)
                    }
                }
            }
        })
    }

    // 在需要复制的地方调用
    private fun copyToClipboard(text: String) {
        // Any failure while reaching the clipboard is printed and shown as a failure message; on
        // success a copied message is shown.
        try {
            // 获取剪贴板管理
            val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // 创建剪贴板数据
            val clipData = ClipData.newPlainText("朋友圈文案", text)
            // 将数据设置到剪贴板
            clipboard.setPrimaryClip(clipData)

            // 复制成功后的提示
            CommonUtils.logMessage("文案已复制")
        } catch (e: Exception) {
            e.printStackTrace()
            // 处理异常
            CommonUtils.logMessage("复制失败：${e.message}")
        }
    }

    /**
     * Defaults to json "only_open" and type -111. The top entry listeners call it with type -1,
     * type -2 or an empty json, and list items pass their ext_json and category.
     */
    fun openMainActivity(json: String = "only_open", type: Int = -111) {
        val intent = Intent(getContext(), MainActivity::class.java)
        intent.putExtra("type", type)
        intent.putExtra("json", json)
        requireContext().startActivity(intent)
    }

    private fun openPhotoPosterEdit(json: String) {
        val intent = Intent(getContext(), PhotoPosterEditActivity::class.java)
        intent.putExtra("json", json)
        requireContext().startActivity(intent)
    }

    private fun openDaMaiWebActivity(bean: HomeWebExtBean) {
        DaMaiWebActivity.launch(requireContext(), bean.url, bean.title)
    }

    private fun openMiniApp(bean: HomeWXMINExtBean) {
        CommonUtils.launchMiniProgram(bean.path)
    }

    private fun requestPoster(templateId: String) {
        // A loading dialog covers the request, and it is dismissed first on both success and
        // error.
        LoadingDialogManager.showLoading(requireContext(), "素材准备中...")
        ApiManager.apiService.getPosterTemplate(templateId).enqueue(object : ResultCallback<PosterBeanResponse> {
            override fun onSuccess(response: PosterBeanResponse) {
                LoadingDialogManager.dismissLoading()
                // A reply without data shows an upgrade hint; otherwise the poster editor opens
                // with the template's ext_json.
                if (response.data == null) {
                    CommonUtils.logMessage("当前版本不支持此海报，请升级版本")
                } else {
                    // 打开模板编辑页
                    openPhotoPosterEdit(response.data!!.ext_json)
                }
            }

            override fun onError(errMsg: String, isSimpleBack: Boolean) {
                LoadingDialogManager.dismissLoading()
                CommonUtils.logMessage(errMsg)
            }
        })
    }

    /**
     * Expands the app bar and smooth-scrolls the list to position 0; each call is skipped if the
     * view is gone.
     */
    fun scrollToTop() {
        view?.findViewById<AppBarLayout>(R.id.app_bar)?.setExpanded(true)//恢复顶部
        view?.findViewById<RecyclerView>(R.id.rv_list)?.smoothScrollToPosition(0)//滚到顶部
    }

    /**
     * 网络请求
     */
    fun loadList(page: Int = 1, isAscend: Boolean = false) {
        // Every call bumps the sequence, including load-more pages, so a later collection load or
        // a page-1 home list load makes this reply stale.
        val requestSeq = ++homeListRequestSeq
        ApiManager.apiService.getCollectionList(page).enqueue(object : ResultCallback<HomeListBaseResponse> {
            override fun onSuccess(response: HomeListBaseResponse) {
                // A reply overtaken by a newer load stops here and touches neither the list nor
                // the refresh state.
                if (requestSeq != homeListRequestSeq) return
                // pageNum and pageSize drive the load-more check in setupRefresh, where pageSize,
                // taken from page_num, is treated as the last page.
                listAdapter.pageNum = page
                val lastSize = listAdapter.data.size
                listAdapter.pageSize = response.data.page_num
                // Page 1 empties the data, notifies over the old range and then sets the new list;
                // later pages are appended.
                if (page == 1) {
                    listAdapter.data.clear()
                    listAdapter.notifyItemRangeChanged(0, lastSize)
                    listAdapter.setList(response.data.list)
                } else {
                    listAdapter.addData(response.data.list)
                }

                // Both finish calls run whichever gesture started the load, and also on error.
                refreshLayout.finishRefresh()
                refreshLayout.finishLoadMore()

                // isAscend is true only for pull-to-refresh, which then shows the already-latest
                // message.
                if (page == 1 && isAscend) {
                    CommonUtils.logMessage("已经是最新内容啦")
                }
            }

            override fun onError(errMsg: String, isSimpleBack: Boolean) {
                CommonUtils.logMessage(errMsg)
                refreshLayout.finishRefresh()
                refreshLayout.finishLoadMore()
            }
        })
    }

    fun loadHomeList(tagId:String = "0", page: Int = 1, isAscend: Boolean = false) {
        // Later pages ignore tagId and reuse listAdapter.lastId, the tag of the last successful
        // load, so paging stays on that tag.
        val requestTagId = if(page==1){
            tagId
        }else{
            listAdapter.lastId
        }

        // Only page 1 bumps the sequence, and later pages reuse the current value, so they too are
        // dropped once a new selection starts. For example, tag A loads with 1, switching to B
        // sets 2, and A's late reply carrying 1 is ignored.
        if (page == 1) {
            homeListRequestSeq++
        }
        val requestSeq = homeListRequestSeq

        ApiManager.apiService.getHomeList(requestTagId, page, 0).enqueue(object : ResultCallback<HomeListBaseResponse> {
            override fun onSuccess(response: HomeListBaseResponse) {
                if (requestSeq != homeListRequestSeq) return

                // 更新背景头
                val currentPosition = view?.findViewById<TabLayout>(R.id.tab_layout)?.selectedTabPosition ?: 0
                // Skipped on the collection tab; otherwise the selected tab's tag_image is loaded
                // into the header, which is made visible.
                if (currentPosition != tagList.size) {
                    // The list header is read from the adapter: once scrolled away it is not under view.
                    view?.let { listAdapter.headerLayout }?.let {
                        it.findViewById<ImageView>(R.id.iv_rv_head).visibility = View.VISIBLE
                        Glide.with(this@HomeMainPageFragment).load(tagList[currentPosition].tag_image).into(it.findViewById<ImageView>(R.id.iv_rv_head))
                    }
                }

                listAdapter.pageNum = page
                // lastId is set only after a successful reply, so the next load-more pages the tag
                // that actually filled the list.
                listAdapter.lastId = requestTagId
                val lastSize = listAdapter.data.size
                listAdapter.pageSize = response.data.page_num
                if (page == 1) {
                    listAdapter.data.clear()
                    listAdapter.notifyItemRangeChanged(0, lastSize)
                    listAdapter.setList(response.data.list)

                    // 显示动图
                    if (dialogHelper.isGuideEligible && response.data.list.isNotEmpty()) {
                        val bean = response.data.list[0]
                        dialogHelper.replaceImgUrlWithGuide(listAdapter.lastId, bean)
                        listAdapter.setData(0, bean)
                    }
                } else {
                    listAdapter.addData(response.data.list)
                }

                refreshLayout.finishRefresh()
                refreshLayout.finishLoadMore()

                if (page == 1 && isAscend) {
                    CommonUtils.logMessage("已经是最新内容啦")
                }
            }

            override fun onError(errMsg: String, isSimpleBack: Boolean) {
                CommonUtils.logMessage(errMsg)
                refreshLayout.finishRefresh()
                refreshLayout.finishLoadMore()
            }
        })
    }

    private fun loadBanner() {
        ApiManager.apiService.getBanner().enqueue(object : ResultCallback<HomeBannerBaseResponse> {
            override fun onSuccess(response: HomeBannerBaseResponse) {
                // The banner and the guide image URL are stored even when the activity is gone;
                // only the image load is skipped.
                banner = response.data

                dialogHelper.guideImageUrl = banner.user_guide

                if (LoadingDialogManager.isActivityGone(activity)) return
                // Success loads the banner path into bannerTarget and falls back to the bundled
                // banner image; on error, only the toolbar scrim gets a blurred copy of that
                // bundled image.
                Glide.with(this@HomeMainPageFragment).load(banner.path).error(R.mipmap.ic_home_banner).into(bannerTarget)
            }

            override fun onError(errMsg: String, isSimpleBack: Boolean) {
                if (LoadingDialogManager.isActivityGone(activity)) return

                Glide.with(this@HomeMainPageFragment).load(R.mipmap.ic_home_banner).apply(RequestOptions.bitmapTransform(BlurTransformation(25, 3))).into(toolbarTarget)
            }
        })
    }

    private fun loadTypes() {
        ApiManager.apiService.getHomeTags(103).enqueue(object : ResultCallback<HomeTypeBeanResponseV25> {
            override fun onSuccess(response: HomeTypeBeanResponseV25) {
                // Returns if the view is gone. tagList must be assigned before tabs are added,
                // because adding the first tab already fires onTabSelected, which reads it.
                if (view == null) return
                tagList = response.data
                // One tab per tag, in reply order, then the collection tab at index tagList.size.
                // TabLayout selects the first tab as it is added, so tabListener has already
                // started the load for tab 0.
                tagList.forEach {
                    view!!.findViewById<TabLayout>(R.id.tab_layout)?.addTab(view?.findViewById<TabLayout>(R.id.tab_layout)?.newTab()!!.setText(it.name))
                }
                // 收藏夹
                view!!.findViewById<TabLayout>(R.id.tab_layout)?.addTab(view?.findViewById<TabLayout>(R.id.tab_layout)?.newTab()!!.setText("收藏夹"))

                // A pending "tab" entry in App.paramMap selects that tab index and is cleared so
                // it applies once. Otherwise tab 0 is selected again; it is already current, so
                // only the empty onTabReselected runs.
                val params = App.paramMap
                params?.let {
                    if (params.containsKey("tab")) {
                        view!!.findViewById<TabLayout>(R.id.tab_layout)?.selectTab(view!!.findViewById<TabLayout>(R.id.tab_layout)?.getTabAt(params["tab"]!!.toInt()))
                        App.paramMap = null
                        return
                    }
                }

                view?.findViewById<TabLayout>(R.id.tab_layout)?.let {
                    it.selectTab(view?.findViewById<TabLayout>(R.id.tab_layout)?.getTabAt(0))
                }
            }

            // Finishes both refresh states so a pull that retried the tags does not stay spinning.
            override fun onError(errMsg: String, isSimpleBack: Boolean) {
                CommonUtils.logMessage(errMsg)
                refreshLayout.finishLoadMore()
                refreshLayout.finishRefresh()
            }
        })
    }

    /**
     * Glide target that sets the collapsing toolbar's content scrim; it needs the fragment's view
     * when the image arrives.
     */
    val toolbarTarget: SimpleTarget<Drawable> = object : SimpleTarget<Drawable>() {
        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            view!!.findViewById<CollapsingToolbarLayout>(R.id.ctl_app_bar).contentScrim = resource
        }
    }

    /**
     * The banner drawable becomes iv_banner's background and is reloaded through BlurTransformation(25, 3) into
     * the collapsed toolbar's scrim.
     */
    val bannerTarget: SimpleTarget<Drawable> = object : SimpleTarget<Drawable>() {
        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {

            view!!.findViewById<ImageView>(R.id.iv_banner).background = resource
            Glide.with(this@HomeMainPageFragment).load(resource).apply(RequestOptions.bitmapTransform(BlurTransformation(25, 3))).into(toolbarTarget)
        }
    }

    /**
     * Tracked on every tap, even when is_jump is false and nothing opens. Category 4 opens the
     * banner's web page; any other category goes to MainActivity with the banner's category and
     * ext_json.
     */
    fun onBannerClick() {
        TrackingState.trackEvent(requireContext(), "homepage_click_banner")
        if (!banner.is_jump) return

        if (banner.category == 4) {
            openDaMaiWebActivity(banner.getWebExtBean())
            return
        }

        val intent = Intent(requireContext(), MainActivity::class.java)
        intent.putExtra("type", banner.category)
        intent.putExtra("json", banner.ext_json)
        startActivity(intent)

    }

    /**
     * TabLayout选中事件
     */
    private val tabListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab) {
            val position = tab.position
            // Every tab switch resets the type selection to the first entry.
            typeAdapter.selectedPosition = 0
            // The tab at index tagList.size is the collection: the types are cleared, the list is
            // emptied at once, and loadList fetches page 1.
            if (position == tagList.size) {
                typeAdapter.clearSelection()
                listAdapter.data.clear()
                listAdapter.notifyDataSetChanged()
                loadList()

                listAdapter.headerLayout?.let {
                    // The header image is replaced with a blank 1x1 bitmap and hidden, so the
                    // previous tag's image does not show above the collection.
                    it.findViewById<ImageView>(R.id.iv_rv_head)?.setImageBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
                    it.findViewById<ImageView>(R.id.iv_rv_head)?.visibility = View.GONE
                }

            } else {
                // Loads tags[0] after the reset above, so the tag must have at least one type.
                typeAdapter.setList(tagList[position].tags)
                typeAdapter.notifyDataSetChanged()
                loadHomeList(tagList[position].tags[typeAdapter.selectedPosition].tag_id)
            }

            // The selected tab's text is restyled with mode 1 and the unselected one with mode 0;
            // a null result keeps the old text.
            SpanTextHelper.createStyledText(tab.text.toString(), 1)?.let {
                tab.text = it
            }
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {
            SpanTextHelper.createStyledText(tab.text.toString(), 0)?.let {
                tab.text = it
            }
        }

        override fun onTabReselected(tab: TabLayout.Tab) {
        }
    }

    fun selectTabFromParams() {
        val params = App.paramMap
        params?.let {
            // Acts only when App.paramMap holds toHome, and then also reads its tab entry as an
            // index; the map is cleared so the selection applies once.
            if (params.containsKey("toHome")) {

                view!!.findViewById<TabLayout>(R.id.tab_layout).selectTab(view!!.findViewById<TabLayout>(R.id.tab_layout).getTabAt(params["tab"]!!.toInt()))
                App.paramMap = null
            }
        }
    }

    fun requestOpenMatisse() {
        openMatisseWithPermission()
    }

    /**
     * Confirm opens the settings only when context is an Activity, otherwise a manual-settings
     * message is shown. Cancel goes through PermissionCancelListener, and a tap outside does not
     * dismiss the dialog.
     */
    fun showPermissionSettingDialog() {
        XPopup.Builder(context).dismissOnTouchOutside(false)
            .asConfirm("权限申请", "需要允许我拍衣的【存储权限】，这样才能修图噢～", "取消", "去设置", OnConfirmListener {
                if (context is Activity) {
                    CommonUtils.startSettingsAction(context as Activity)
                } else {
                    CommonUtils.logMessage("去设置页失败，请手动去设置权限")
                }
            }, PermissionCancelListener, false).show()
    }

    /**
     * Picks up to 20 images, with no camera entry; the result comes back to onActivityResult under
     * requestCode.
     */
    fun openMatisse() {
        Matisse.from(this).choose(MimeType.ofImage(), false).maxSelectable(20).capture(false).imageEngine(GlideEngine()).showSingleMediaType(true).restrictOrientation(0).forResult(requestCode)
    }

    /**
     * Runs after onCreateView and onViewCreated, so refreshLayout and the views exist; the guide
     * dialog is shown after the header and all listeners are attached.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        loadBanner()
        LoadingDialogManager.setLightStatusBar(requireActivity())
        setupListHeader()
        setupRefresh()
        setupClickListeners()

        dialogHelper.showGuideDialog(requireContext())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only picker results with RESULT_OK and data go on; the selected paths are forwarded to
        // ListEditPhotoActivity, which is started with request code 666.
        if (this.requestCode == requestCode && resultCode == Activity.RESULT_OK && data != null) {
            //选择成功，跳转到编辑页
            val intent = Intent(getActivity(), ListEditPhotoActivity::class.java)
            intent.putExtra("data", data.getStringArrayListExtra("extra_result_selection_path"))
            startActivityForResult(intent, 666)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Permission results are handed to the shared storage permission handler.
        onHomeMainStoragePermissionResult(requestCode, grantResults)
    }

    private fun setupRefresh(){
        refreshLayout.setOnRefreshListener(OnRefreshListener {
            // With no tags yet, pull-to-refresh retries the tag request instead of a list load;
            // otherwise page 1 of the current tab reloads with isAscend set.
            if (tagList.isEmpty()) {
                loadTypes()
            } else {
                // 获取当前选中的 TabLayout 位置
                val currentPosition = view?.findViewById<TabLayout>(R.id.tab_layout)?.selectedTabPosition ?: 0
                if (currentPosition == tagList.size) {
                    loadList(1, true)
                } else {
                    loadHomeList(tagList[currentPosition].tags[typeAdapter.selectedPosition].tag_id, 1, true)
                }
            }
        })

        refreshLayout.setOnLoadMoreListener(OnLoadMoreListener {
            // Load more continues while pageNum < pageSize: on page 2 of 3 it requests page 3, and
            // on page 3 of 3 it stops. The home list pages through lastId, while the collection
            // passes a plain page number.
            if (listAdapter.pageNum < listAdapter.pageSize) {
                // 获取当前选中的 TabLayout 位置
                val currentPosition = view?.findViewById<TabLayout>(R.id.tab_layout)?.selectedTabPosition ?: 0
                if (currentPosition == tagList.size) {
                    loadList(listAdapter.pageNum + 1)
                } else {
                    loadHomeList(page = listAdapter.pageNum + 1)
                }
            }else{
                refreshLayout.finishLoadMore()
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
