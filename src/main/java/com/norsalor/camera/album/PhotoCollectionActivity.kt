/*
 * Hosts the photo album screen: a profile header, a search bar, media-type tabs and two
 * interchangeable album fragments (list and time views) that share one container. onCreate may
 * send users without a bound mobile to phone binding before any layout is set; otherwise it
 * restores or adds the fragments, wires the views and asks the server for user info, which
 * refreshes the header. Multi-select runs through AlbumMultiChooseDialog, which calls back into
 * the MultiChooseListener overrides to share, save, delete or change privacy. Search results reuse
 * the same fragments by setting a keyword on both and overlaying a search fragment. Activity
 * results for the VIP, detail and share request codes update the header, the list or the loading
 * dialog.
 */
package com.norsalor.camera.album

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.Button
import android.widget.Checkable
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.norsalor.camera.R
import com.norsalor.camera.activity.VIPDetailActivity
import com.norsalor.camera.base.BaseActivity
import com.norsalor.camera.database.WaterGroup
import com.norsalor.camera.login.PhoneBindActivity
import com.norsalor.camera.main.MainActivity
import com.norsalor.camera.main.VIPHint2Dialog
import com.norsalor.camera.net.bean.AlbumBean
import com.norsalor.camera.net.bean.BaseResponseBean
import com.norsalor.camera.net.bean.PrivatePhotosBean
import com.norsalor.camera.view.CircleImageView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import app.net.api.ApiManager
import app.net.api.ResultCallback
import app.share.SearchBar
import app.share.ShareDialog
import app.settings.AppConfigStore
import app.settings.UserManager
import app.settings.WaterManager
import app.util.CommonUtils
import app.util.DisplayUtils
import app.util.LoadingDialogManager
import app.util.TrackingState
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.lxj.xpopup.XPopup
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Response
import java.io.File

/**
 * Acts as the multi-choose listener for the selection popup and as the search listener for the
 * SearchBar built in onCreate, so those callbacks all come back to this activity.
 */
class PhotoCollectionActivity : BaseActivity(),
    AlbumMultiChooseDialog.MultiChooseListener,
    SearchBar.SearchListener {
    /**
     * Replaced with a new dialog each time multi-choose starts; stays set after dismissal, so `?.`
     * calls on it may reach a dialog that is already closed.
     */
    var multiChooseDialog: AlbumMultiChooseDialog? = null
    private lateinit var albumListFragment: AlbumListFragment
    private lateinit var albumTimeFragment: AlbumTimeFragment
    /**
     * Non-null only while a search overlay has been added; onClear and setSearchMode(false) reset
     * it to null.
     */
    private var searchFragment: AlbumSearchFragment? = null
    /**
     * Read once from the launching intent and cleared after the first onResume that handles it, so
     * the VIP dialog appears at most once per creation.
     */
    private var showVipDialogOnResume: Boolean = false
    /**
     * Checked only in onCreate and not refreshed afterwards, so the share, QR-card and profile
     * actions read the permission state from when the screen was created.
     */
    private var storagePermissionGranted = false
    /**
     * Also used for the profile screen, so returning from either one refreshes the header in
     * onActivityResult.
     */
    private val requestCodeVip = 1
    private val requestCodeDetail = 2
    private val requestCodeShare = 3

    /**
     * Every list action goes through this getter, so flipping useListMode is enough to redirect
     * them to the other fragment.
     */
    private val currentAlbumFragment: AlbumBaseFragment
        get() {
            return if (useListMode) {
                albumListFragment
            } else {
                albumTimeFragment
            }
        }
    private var useListMode = true

    /**
     * False while the VIP dialog is pending, so the album hint popup cannot appear on top of it;
     * the VIP dialog's callback sets it back to true.
     */
    private var showHintDialog = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        storagePermissionGranted = permissions.dispatcher.PermissionUtils.hasSelfPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Outside the examining mode, a user without a bound mobile is sent to phone binding and
        // this screen finishes before setContentView, so no view or fragment is created.
        if(!UserManager.hasMobile() && !AppConfigStore.getConfigDetail().setting.examining) {
            openPhoneBind()
            finish()
            return
        }
        setContentView(R.layout.activity_photo_collection)
        showVipDialogOnResume = intent.getBooleanExtra("key_show_get_vip_dialog",false)
        showHintDialog = !showVipDialogOnResume
        //check user info
        ApiManager.fetchUserInfo(
            { refreshHeader()},
            { refreshHeader()}
        )
        // Must run before initViews and the tab listener, because their handlers read the lateinit
        // fragment fields.
        initFragments()

        val edtSearch = findViewById<EditText>(R.id.edt_search)
        val imgSearchClear = findViewById<ImageView>(R.id.img_search_clear)
        val btnShare = findViewById<Button>(R.id.btn_share)
        SearchBar(edtSearch, imgSearchClear, btnShare, this)

        initViews()

        val tabLayout = findViewById<TabLayout>(R.id.tab_layout)
        // The tab position is passed to both fragments as the media type, and both adapters are
        // emptied so the hidden fragment shows no stale items when the user switches view mode.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if(tab != null) {
                    albumListFragment.setMediaType(tab.position)
                    albumTimeFragment.setMediaType(tab.position)
                    albumTimeFragment.getAdapter().data.clear()
                    albumTimeFragment.getAdapter().notifyDataSetChanged()
                    albumListFragment.getAdapter().data.clear()
                    albumListFragment.getAdapter().notifyDataSetChanged()
                    // When the search overlay is visible, the lists are cleared but no reload is
                    // started here.
                    if(searchFragment != null && searchFragment!!.isVisible){
                    } else {
                        currentAlbumFragment.resetData()
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })

        TrackingState.trackEvent(this, "damaiPage_view")
    }

    override fun onResume() {
        super.onResume()
        // Shows only to non-VIP users; the dismissal callback re-enables hints and re-evaluates
        // the share button for the visible fragment.
        if(showVipDialogOnResume && !UserManager.isVip()) {
            VIPHint2Dialog.show(this, 2) {
                showHintDialog = true
                updateShareButton(currentAlbumFragment.tag ?: "")
            }
            showVipDialogOnResume = false
        }
    }

    // Ignores clicks that follow the previous one within the interval; checkable views always pass
    private inline fun View.setThrottledClickListener(interval: Long, crossinline action: () -> Unit) {
        setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // Example with an 800 ms interval: a click at 1000 ms runs and is stored; one at 1500
            // ms (500 ms later) is dropped; one at 1900 ms (900 ms later) runs.
            if (currentTimeMillis - lastClickTime > interval || this is Checkable) {
                lastClickTime = currentTimeMillis
                action()
            }
        }
    }

    /**
     * Fragments are found by the tags "1" (list) and "2" (time) so that instances restored after
     * recreation are reused instead of duplicated.
     */
    fun initFragments() {
        val restoredList = supportFragmentManager.findFragmentByTag("1") as? AlbumListFragment
        val restoredTime = supportFragmentManager.findFragmentByTag("2") as? AlbumTimeFragment
        if (restoredList != null && restoredTime != null) {
            albumListFragment = restoredList
            albumTimeFragment = restoredTime
            // Restoring always shows the list fragment; this matches useListMode, which starts as
            // true again in a new instance.
            supportFragmentManager.beginTransaction().show(restoredList).hide(restoredTime).commit()
            return
        }
        albumListFragment = AlbumListFragment()
        albumTimeFragment = AlbumTimeFragment()
        supportFragmentManager.beginTransaction().apply {
            // The time fragment is added first and hidden, so only the list fragment is visible at
            // start.
            add(R.id.fragment_container, albumTimeFragment, "2")
            add(R.id.fragment_container, albumListFragment, "1")
            hide(albumTimeFragment)
            commit()
        }
    }

    /**
     * Called from network callbacks and activity results, so it returns early once the activity is
     * gone rather than touching its views.
     */
    private fun refreshHeader(){
        if(LoadingDialogManager.isActivityGone(this))
            return
        val user = UserManager
        if (user.isVip()) {
            findViewById<ImageView>(R.id.iv_vip_hint_banner).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_vip_head).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.iv_vip_hint_banner).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_vip_head).visibility = View.INVISIBLE
            Glide.with(this)
                 .load(R.drawable.ic_vip_get_btn_small)
                 .into(findViewById<ImageView>(R.id.iv_vip_hint_banner))
        }
        // Falls back to a default avatar drawable when the stored avatar cannot be loaded.
        Glide.with(this)
             .load(user.getAvatar())
             .error(R.drawable.bg_avatar)
             .into(findViewById<CircleImageView>(R.id.iv_user_head))


        loadAppBarBackground()

        findViewById<TextView>(R.id.edt_signature).text = user.getSign()
        findViewById<TextView>(R.id.tv_toolbar_title).text = user.getNickname()

        val nickname = user.getNickname()
        // An empty nickname shows a prompt text instead, and the shop address and WeChat fields
        // below do the same with underlined prompts that read like links.
        if(nickname == "") {
            findViewById<TextView>(R.id.edt_shop_name).text = "点击获取头像昵称"
        } else {
            findViewById<TextView>(R.id.edt_shop_name).text = nickname
        }

        val shopAddress = user.getAddress()
        val we_chat = user.getWechat()
        if(shopAddress == "") {
            val text = SpannableString("请填写店铺地址")
            text.setSpan(UnderlineSpan(), 0, text.length, 0)
            findViewById<TextView>(R.id.edt_shop_address).text = text
        } else {
            findViewById<TextView>(R.id.edt_shop_address).text = shopAddress
        }
        if(we_chat == "") {
            val text = SpannableString("请填写微信号方便顾客添加")
            text.setSpan(UnderlineSpan(), 0, text.length, 0)
            findViewById<TextView>(R.id.edt_we_chat_code).text =  text
        } else {
            findViewById<TextView>(R.id.edt_we_chat_code).text =  we_chat
        }
    }

    fun initViews() {
        setupAppBarListeners()
        setupBackListeners()
        setupShareListeners()

        findViewById<TextView>(R.id.tv_multi_choose).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_chosen_all).visibility = View.GONE
        findViewById<TextView>(R.id.tv_chosen_cancel).visibility = View.GONE
        // Entering choose mode is refused while searching or when the current fragment has no
        // items, so the popup never opens on an empty list.
        findViewById<TextView>(R.id.tv_multi_choose).setOnClickListener {
            if(searchFragment != null && searchFragment!!.isVisible)
                return@setOnClickListener
            if(currentAlbumFragment.getAdapter().data.isNullOrEmpty())
                return@setOnClickListener

            currentAlbumFragment.setChooseMode(true)
            findViewById<TextView>(R.id.tv_chosen_all).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_chosen_cancel).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_multi_choose).visibility = View.GONE

            // The popup lets touches through and ignores outside taps, so the list below stays
            // scrollable and selectable while the popup stays open until dismissed.
            multiChooseDialog = AlbumMultiChooseDialog(this)
            XPopup.Builder(this)
                .isClickThrough(true)
                .hasShadowBg(false)
                .dismissOnTouchOutside(false)
                .enableDrag(false)
                .asCustom(multiChooseDialog)
                .show()
        }
        findViewById<TextView>(R.id.tv_chosen_cancel).setOnClickListener {
            multiChooseDialog?.dismiss()
        }
        findViewById<TextView>(R.id.tv_chosen_all).setOnClickListener {
            // After selecting everything, the fragment's full data list is handed to the dialog so
            // its selection matches the list.
            currentAlbumFragment.selectAll()
            multiChooseDialog?.replaceAlbums(currentAlbumFragment.getDataList())
        }
        findViewById<ImageView>(R.id.iv_toggle_photo_mode).setThrottledClickListener(800L) {
            if(searchFragment != null && searchFragment!!.isVisible)
                return@setThrottledClickListener

            // The current fragment is hidden before useListMode flips, and the new current one is
            // shown after, because currentAlbumFragment reads the flag; flipping first would hide
            // and show the same fragment.
            val transaction = supportFragmentManager.beginTransaction()
            transaction.hide(currentAlbumFragment)

            useListMode = !useListMode
            if(useListMode) {
                findViewById<ImageView>(R.id.iv_toggle_photo_mode).setImageResource(R.drawable.img_header_change_time)
            } else {
                findViewById<ImageView>(R.id.iv_toggle_photo_mode).setImageResource(R.drawable.img_header_change_list)
            }
            // Any open selection popup is closed so choose mode does not carry over to the newly
            // shown fragment.
            multiChooseDialog?.dismiss()

            transaction.show(currentAlbumFragment)
            transaction.commit()
        }
        findViewById<ImageView>(R.id.iv_vip_hint_banner).setThrottledClickListener(800L) {
            TrackingState.trackEvent(this, "damaiPage_vipBanner_click")
            val intent = Intent(this, VIPDetailActivity::class.java)
            startActivityForResult(intent, requestCodeVip)
        }
        // VIP users go to the VIP detail screen; others go to profile editing.
        findViewById<CircleImageView>(R.id.iv_user_head).setThrottledClickListener(800L) {
            if(UserManager.isVip()){
                val intent = Intent(this, VIPDetailActivity::class.java)
                startActivityForResult(intent, requestCodeVip)
            } else {
                openProfile()
            }
        }
    }

    fun setupAppBarListeners() {
        val appBar = findViewById<AppBarLayout>(R.id.app_bar)
        appBar.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener{
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                // Example with a totalScrollRange of 200: at an offset of -180, 180 > 160, so
                // alpha = 180 / 200 * 5 - 4 = 0.5; at -200 it reaches 1.0; at or below 160 it
                // stays 0, so the toolbar fades in over the last fifth of the collapse.
                val maxOffset = -verticalOffset
                if(maxOffset > appBarLayout!!.totalScrollRange * 0.8) {
                    findViewById<Toolbar>(R.id.toolbar).alpha =
                        Math.abs(verticalOffset).toFloat() / appBarLayout.totalScrollRange * 5.0f - 4
                } else {
                    findViewById<Toolbar>(R.id.toolbar).alpha = 0f
                }
                // The status bar turns dark only when fully collapsed and light only when fully
                // expanded; offsets in between leave it unchanged.
                if(maxOffset >= appBarLayout.totalScrollRange) {
                    LoadingDialogManager.setDarkStatusBar(this@PhotoCollectionActivity)
                } else if(verticalOffset == 0) {
                    LoadingDialogManager.setLightStatusBar(this@PhotoCollectionActivity)
                }
            }
        })

        findViewById<ImageView>(R.id.iv_edt).setThrottledClickListener(800L) {
            openProfile()
        }

        findViewById<TextView>(R.id.edt_we_chat_code).setThrottledClickListener(800L) {
            openProfile()
        }
        findViewById<TextView>(R.id.edt_shop_address).setThrottledClickListener(800L) {
            openProfile()
        }
        findViewById<ImageView>(R.id.iv_wx_min_program).setThrottledClickListener(800L) {
            CommonUtils.launchMiniProgram()
        }
    }

    fun setupBackListeners() {
        findViewById<ImageView>(R.id.iv_back).setThrottledClickListener(800L) { finish() }
        findViewById<ImageView>(R.id.iv_toolbar_back).setThrottledClickListener(800L) { finish() }
    }

    fun setupShareListeners() {
        // With items, shares the current fragment's picture paths through the post dialog; with no
        // items, a guide of category 1 loads its watermark group and opens the camera screen;
        // other categories do nothing.
        findViewById<Button>(R.id.btn_share).setThrottledClickListener(800L) {
            if(!storagePermissionGranted) {
                CommonUtils.logMessage("请在设置中开启存储权限，否则无法完成该功能哦～")
                return@setThrottledClickListener
            }

            if(!currentAlbumFragment.getAdapter().data.isNullOrEmpty()) {
                XPopup.Builder(this)
                    .asCustom(SharePostDialog(this, currentAlbumFragment.getSharePicPaths()))
                    .show()
            } else {
                val guide = AppConfigStore.albumGuide
                if(guide.category == 1) {
                    WaterManager.setLastUsedWaterGroup(
                        Gson().fromJson(guide.ext_json, WaterGroup::class.java)
                    )
                    val intent = Intent(this, MainActivity::class.java)
                    startActivity(intent)
                }
            }
        }
        findViewById<ImageView>(R.id.iv_share_qr_card).setThrottledClickListener(800L) {
            if(!storagePermissionGranted) {
                CommonUtils.logMessage("请在设置中开启存储权限，否则无法完成该功能哦～")
                return@setThrottledClickListener
            }
            ShareDialog(this).show()
        }
    }

    /**
     * Videos abort the whole batch. Each photo is downloaded in turn on a background coroutine; an
     * empty path means that download failed, so the files downloaded so far are deleted and the
     * batch stops.
     */
    override fun onShareAlbums(albums: MutableList<AlbumBean>) {
        if(albums.any { !it.isPic }){
            CommonUtils.logMessage("视频暂时无法分享")
            return
        }
        LoadingDialogManager.showLoading(this, "处理中")

        GlobalScope.launch {
            val paths: MutableList<String> = mutableListOf()
            albums.forEach{
                val downloadedPath = ApiManager.downloadToFile(it.path, false);
                if(downloadedPath.isEmpty()) {
                    deleteFiles(paths)
                    runOnUiThread{
                        CommonUtils.logMessage("分享失败，请检查网络连接状态")
                        LoadingDialogManager.dismissLoading()
                    }
                    return@launch
                }
                paths.add(downloadedPath)
            }
            // If the share intent starts, the loading dialog stays up until onActivityResult
            // receives requestCodeShare and dismisses it with the popup.
            if(!CommonUtils.shareMultipleImagesToWeChat(this@PhotoCollectionActivity, paths, requestCodeShare)) {
                deleteFiles(paths)
                runOnUiThread{
                    CommonUtils.logMessage("分享失败")
                    LoadingDialogManager.dismissLoading()
                }
            }
        }
    }

    /**
     * Deletion results are ignored; a file that cannot be removed is simply left.
     */
    private fun deleteFiles(paths: MutableList<String>) {
        paths.forEach { File(it).delete() }
    }

    /**
     * Saves each item with the download's default options; the first failure stops the loop, and
     * files saved before it are kept.
     */
    override fun onShare(albums: MutableList<AlbumBean>) {
        LoadingDialogManager.showLoading(this, "保存中")
        GlobalScope.launch {
            albums.forEach{
                val downloadedPath = ApiManager.downloadToFile(it.path);
                if(downloadedPath.isEmpty()) {
                    runOnUiThread{
                        CommonUtils.logMessage("保存失败")
                        LoadingDialogManager.dismissLoading()
                    }
                    return@launch
                }
            }
            runOnUiThread{
                CommonUtils.logMessage("保存成功")
                LoadingDialogManager.dismissLoading()
                multiChooseDialog?.dismiss()
            }
        }
    }


    /**
     * Uses the VIP request code so the header is refreshed when profile editing returns.
     */
    private fun openProfile() {
        if(!storagePermissionGranted) {
            CommonUtils.logMessage("请在设置中开启存储权限，否则无法完成该功能哦～")
            return
        }
        startActivityForResult(Intent(this, UserProfileActivity::class.java), requestCodeVip)
    }
    fun openPhoneBind() {
        val intent = Intent(this, PhoneBindActivity::class.java)
        intent.putExtra("fromPage", "大麦相册")
        startActivity(intent)
    }

    /**
     * Items are removed from the current fragment only after the server confirms, and the adapter
     * is notified once for the whole batch; on error the selection and popup stay as they are.
     */
    override fun onDelete(albums: MutableList<AlbumBean>) {
        LoadingDialogManager.showLoading(this, "删除中")
        val ids = mutableListOf<Long>()
        albums.forEach{ ids.add(it.id) }
        ApiManager.apiService.deletePictures(mapOf("picture_ids" to ids))
            .enqueue(object : ResultCallback<BaseResponseBean> {
                override fun onSuccess(response: BaseResponseBean) {
                    albums.forEach{
                        currentAlbumFragment.removeItem(it)
                    }
                    currentAlbumFragment.getAdapter().notifyDataSetChanged()
                    CommonUtils.logMessage("删除成功")
                    multiChooseDialog?.dismiss()
                    LoadingDialogManager.dismissLoading()
                }

                override fun onError(message: String, networkError: Boolean) {
                    CommonUtils.logMessage(message)
                    LoadingDialogManager.dismissLoading()
                }
            })
    }

    override fun onPrivateChange(albums: MutableList<AlbumBean>) {
        val ids = mutableListOf<Long>()
        albums.forEach{ ids.add(it.id) }
        // Target privacy state: when the dialog reports all chosen items as private they become
        // public, otherwise all become private; with no dialog the value is true.
        val c = multiChooseDialog?.allPrivate != true
        ApiManager.apiService.updatePrivate(PrivatePhotosBean(ids, c))
            .enqueue(object : ResultCallback<BaseResponseBean> {
                override fun onSuccess(response: BaseResponseBean) {
                    albums.forEach{
                        // Only items still marked as chosen get the new flag and are replaced in
                        // the fragment.
                        if(it.isChosen) {
                            it.private = c
                            currentAlbumFragment.replaceItem(it)
                        }
                    }
                    currentAlbumFragment.getAdapter().notifyDataSetChanged()
                    CommonUtils.logMessage("修改成功")
                    LoadingDialogManager.dismissLoading()
                    multiChooseDialog?.dismiss()
                }

                override fun onError(message: String, networkError: Boolean) {
                    CommonUtils.logMessage(message)
                }
            })
    }

    /**
     * Resets selection and choose mode on both fragments, not just the current one, so switching
     * views afterwards shows no leftover checks.
     */
    override fun onDismissed() {
        albumTimeFragment.deselectAll()
        albumListFragment.clearSelection()
        albumTimeFragment.setChooseMode(false)
        albumListFragment.setChooseMode(false)
        findViewById<TextView>(R.id.tv_multi_choose).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_chosen_all).visibility = View.GONE
        findViewById<TextView>(R.id.tv_chosen_cancel).visibility = View.GONE
    }

    /**
     * A blurred copy of the avatar is drawn into the collapsing toolbar's background, with a
     * default header image when the avatar is empty or fails to load.
     */
    fun loadAppBarBackground() {
        val target = object : SimpleTarget<Drawable>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
               findViewById<CollapsingToolbarLayout>(R.id.ctl_app_bar).background = resource
            }

        }
        val user = UserManager
        if(user.getAvatar().isEmpty()) {
            Glide.with(this)
                .load(R.drawable.bg_photo_header)
                .into(target)
        } else {
            Glide.with(this)
                .load(user.getAvatar())
                .error(R.drawable.bg_photo_header)
                .centerCrop()
                .apply(
                    RequestOptions.bitmapTransform(
                    jp.wasabeef.glide.transformations.BlurTransformation(25, 3))
                )
                .into(target)
        }

    }

    /**
     * requestCodeDetail expects a JSON AlbumBean under "data" and a "delete" flag: the item is
     * removed if the flag is set, otherwise replaced; non-OK results and missing data change
     * nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if(requestCode == requestCodeVip) {
            refreshHeader()
        } else if(requestCode == requestCodeDetail) {
            if(resultCode == Activity.RESULT_OK) {
                if(data != null) {
                    val album = Gson().fromJson(data.getStringExtra("data"), AlbumBean::class.java)
                    if(data.getBooleanExtra("delete", false)){
                        currentAlbumFragment.removeItem(album)
                    } else {
                        currentAlbumFragment.replaceItem(album)
                    }
                    currentAlbumFragment.getAdapter().notifyDataSetChanged()
                }
            }
        } else if(requestCode == requestCodeShare) {
            LoadingDialogManager.dismissLoading()
            multiChooseDialog?.dismiss()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * A new search fragment (tag "3") is added only when none is visible; otherwise the existing
     * one just switches back to its searching state. Both fragments get the keyword so either view
     * mode shows filtered results.
     */
    override fun onSearch(keyword: String) {
        if(keyword.isEmpty()){
            CommonUtils.logMessage("请输入搜索内容～")
            return
        }
        if(searchFragment == null || !searchFragment!!.isVisible) {
            searchFragment = AlbumSearchFragment()
            supportFragmentManager.beginTransaction().apply {
                add(R.id.fragment_container, searchFragment!!, "3")
                commit()
            }
        } else {
            searchFragment?.showSearching()
        }
        albumListFragment.setKeyword(keyword)
        albumTimeFragment.setKeyword(keyword)
        currentAlbumFragment.resetData()
    }

    /**
     * Clears the keyword on both fragments and removes the overlay before reloading, so the
     * current fragment goes back to the unfiltered list.
     */
    override fun onClear() {
        albumListFragment.setKeyword(null)
        albumTimeFragment.setKeyword(null)
        searchFragment?.let {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.remove(it)
            transaction.commit()
        }
        searchFragment = null
        currentAlbumFragment.resetData()
    }

    /**
     * true marks the search as finished on the overlay; false removes the overlay if it is
     * attached and drops the reference.
     */
    fun setSearchMode(isSearching: Boolean) {
        if(isSearching) {
            searchFragment?.showSearchEnd()
        } else {
            if(searchFragment != null && searchFragment!!.isAdded) {
                val transaction = supportFragmentManager.beginTransaction()
                transaction.remove(searchFragment!!)
                transaction.commit()
            }
            searchFragment = null
        }

    }

    /**
     * Calls from a fragment that is not the current one are ignored, by comparing its tag ("1" or
     * "2"). The popup is offset from the share button by the root view height minus a
     * density-scaled 311.
     */
    fun updateShareButton(tag: String) {
        if(tag != currentAlbumFragment.tag)
            return
        val rootView = findViewById<CoordinatorLayout>(R.id.coordinator_root_view)
        val bottomHeight = rootView.height
        val btnShare = findViewById<Button>(R.id.btn_share)
        if(currentAlbumFragment.getAdapter().data.isNotEmpty()) {
            // With items, the hint appears only while AppConfigStore marks this as the first time
            // album data exists, and is destroyed on dismiss; with no items, it shows whenever
            // hints are allowed.
            if(showHintDialog && AppConfigStore.isFirstHasAlbumData) {
                XPopup.Builder(this)
                    .atView(findViewById<Button>(R.id.btn_share))
                    .hasShadowBg(false)
                    .isClickThrough(true)
                    .isDestroyOnDismiss(true)
                    .isCenterHorizontal(true)
                    .offsetY(bottomHeight - DisplayUtils.scaleByDensity(311))
                    .asCustom(DialogAlbumHint(this, false))
                    .show()
            }
            btnShare.text = "分享给顾客"
        } else {
            if(showHintDialog) {
                XPopup.Builder(this)
                    .atView(findViewById<Button>(R.id.btn_share))
                    .hasShadowBg(false)
                    .isClickThrough(true)
                    .isCenterHorizontal(true)
                    .offsetY(bottomHeight - DisplayUtils.scaleByDensity(311))
                    .asCustom(DialogAlbumHint(this))
                    .show()
            }
            btnShare.text = "立刻使用模版拍摄"
        }
    }

    companion object
}
