/*
 * Shows a series of templates fetched by the "id" extra: a horizontal list driven by
 * HomeSeriesListAdapter and a detail area (large image, VIP mark, favorite icon, action button,
 * download button) bound to the adapter's selectedPosition. The page style comes from the "json"
 * extra and is applied before the list request starts. Tapping a list item moves selectedPosition,
 * rebinds the detail area and redraws the old and new cells. The favorite, action and download
 * controls all act on the item at selectedPosition, so they do nothing useful until the series
 * response has filled the adapter.
 */
package com.norsalor.camera.home

import com.ralnevia.base.kotlin_ext.lastClickTime
import com.ralnevia.base.kotlin_ext.runOnMainThread
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.Checkable
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.norsalor.camera.R
import com.norsalor.camera.base.BaseActivity
import com.norsalor.camera.main.MainActivity
import com.norsalor.camera.net.bean.BaseResponseBean
import com.norsalor.camera.net.bean.HomeListBean
import com.norsalor.camera.net.bean.HomeSeriesExtBean
import com.norsalor.camera.net.bean.HomeSeriesResponse
import com.norsalor.camera.view.CenterLayoutManager
import com.google.gson.Gson

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.listener.OnItemClickListener

import app.home.downloadPicWithPermission
import app.home.onHomeSeriesStoragePermissionResult
import app.net.api.ApiManager
import app.net.api.ResultCallback
import app.util.CommonUtils
import app.util.LoadingDialogManager

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class HomeSeriesActivity : BaseActivity() {

    /**
     * Shared with every click handler: its data and selectedPosition decide which item the detail
     * actions work on.
     */
    val adapter = HomeSeriesListAdapter()


    private fun setupBackButton() {
        val backView = findViewById<ImageView>(R.id.iv_back)
        backView.setOnClickListener {
            // ignore repeated clicks within 800 ms
            val currentTimeMillis = System.currentTimeMillis()
            // The last accepted time is stored on the view itself through the lastClickTime
            // extension, so each control throttles on its own. A tap 500 ms after the last
            // accepted one is dropped, while one 900 ms later goes through; Checkable views skip
            // the check.
            if (currentTimeMillis - backView.lastClickTime > 800L || backView is Checkable) {
                backView.lastClickTime = currentTimeMillis
                finish()
            }
        }
    }

    /**
     * This only swaps the drawable; callers pass the item's stored is_favorite to pick the state.
     */
    private fun setFavoriteIcon(isFavorite: Boolean) {
        if (isFavorite) {
            findViewById<ImageView>(R.id.iv_favorite).setImageResource(R.drawable.collectcard)
        }else {
            findViewById<ImageView>(R.id.iv_favorite).setImageResource(R.drawable.colectcard1)
        }
    }

    fun copyText(text: String){
        // Any failure while getting the clipboard service or setting the clip is caught and logged
        // with its message instead of ending the activity.
        try {
            val clipboard =getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            val clipData =
                ClipData.newPlainText("朋友圈文案", text)
            clipboard.setPrimaryClip(clipData)
            CommonUtils.logMessage("文案已复制")

        } catch (e: Exception) {
            e.printStackTrace()
            CommonUtils.logMessage("复制失败：${e.message}")
        }
    }

    /**
     * The selected item's pictures are downloaded and saved one after another on a background
     * coroutine. The loop stops at the first URL whose download returns null, and pictures saved
     * before that stay saved. The result message and the dismissal of the loading dialog are
     * posted back to the main thread.
     */
    fun downloadPic() {
        if (adapter.data == null || adapter.data.isEmpty()) {
            return
        }
        val pics = adapter.data[adapter.selectedPosition].getPYQExtBean().pics
        GlobalScope.launch {
            var isProcessSuccess = true
            // For example, with three pictures where the second download fails, the first is
            // saved, the loop breaks, and the failure message is shown.
            for (pic in pics) {
                val bitmap = ApiManager.downloadBitmap(pic)
                if (bitmap == null) {
                    isProcessSuccess = false
                    break
                }
                CommonUtils.saveBitmap(bitmap)
            }
            runOnMainThread {
                if (isProcessSuccess) {
                    CommonUtils.logMessage("图片已保存至本地")
                } else {
                    CommonUtils.logMessage("保存失败")
                }
                LoadingDialogManager.dismissLoading()
            }
        }
    }

    /**
     * Sends an add or a remove request, chosen by inverting the selected item's current flag. The
     * flag and the icon change only after the server reports success, so a failed call leaves both
     * as they were.
     */
    private fun toggleFavorite() {
        if (adapter.data == null || adapter.data.isEmpty()) {
            return
        }
        val data = adapter.data[adapter.selectedPosition]
        // 取反
        val iFavorite = !data.is_favorite
        val call = if (iFavorite) {
            ApiManager.apiService.addFavoriteTemplate(
                mapOf(
                    "template_id" to data.template_id
                )
            )
        } else {
            ApiManager.apiService.removeFavoriteTemplate(data.template_id)
        }
        call.enqueue(object : ResultCallback<BaseResponseBean> {
            override fun onSuccess(body: BaseResponseBean) {
                LoadingDialogManager.dismissLoading()
                CommonUtils.logMessage(if (iFavorite) "已收藏" else "已取消收藏")
                data.is_favorite = iFavorite
                // The user may have picked another item while the request was pending. The flag is
                // stored on the item captured at call time either way, but the icon is redrawn
                // only if that item is still the selected one.
                if (adapter.data.getOrNull(adapter.selectedPosition) === data) {
                    setFavoriteIcon(iFavorite)
                }
            }

            override fun onError(msg: String, code: Boolean) {
                LoadingDialogManager.dismissLoading()
                CommonUtils.logMessage(msg)
            }
        })
    }

    /**
     * Used by the action button for categories 1 and 2, after which the caller finishes this
     * activity.
     */
    fun openMainActivity(json: String,type: Int) {
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("type", type)
        intent.putExtra("json", json)
        startActivity(intent)
    }
    
    /**
     * Attaches the adapter to a horizontal list, then requests the series for the "id" extra. On
     * success the first item is bound into the detail area, which matches selectedPosition's
     * starting value of 0. On failure the message is logged and the activity closes.
     */
    private fun loadSeries() {

        val id = intent.extras?.getString("id")
        findViewById<RecyclerView>(R.id.rv).layoutManager =
            CenterLayoutManager(this, RecyclerView.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rv)
            .adapter = adapter
        ApiManager.apiService.getHomeSeries(
            id
        )
            .enqueue(object : ResultCallback<HomeSeriesResponse> {
                override fun onSuccess(body: HomeSeriesResponse) {
                    // setList replaces the whole list but leaves selectedPosition as it is.
                    adapter.setList(body.data)
                    body.data.firstOrNull()?.let { bindItemDetail(it) }
                }

                override fun onError(msg: String, code: Boolean) {
                    CommonUtils.logMessage(msg)
                    finish()
                }
            })
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // The old position is read before it is overwritten so both cells can be redrawn
                // with the right background; moving from 0 to 3 refreshes items 0 and 3.
                val previousPosition = this@HomeSeriesActivity.adapter.selectedPosition
                this@HomeSeriesActivity.adapter.selectedPosition = position
                bindItemDetail(this@HomeSeriesActivity.adapter.data[position])
                this@HomeSeriesActivity.adapter.notifyItemChanged(previousPosition)
                this@HomeSeriesActivity.adapter.notifyItemChanged(position)
                // Scrolls the tapped cell into view through the list's layout manager, and is
                // skipped if no manager is set.
                val manager = findViewById<RecyclerView>(R.id.rv).layoutManager
                if (manager != null) {
                    manager.smoothScrollToPosition(
                        findViewById<RecyclerView>(R.id.rv),
                        RecyclerView.State(),
                        position
                    )
                }
            }
        } )
    }

    /**
     * Reads the status bar text colour, background colour, title and description from the "json"
     * extra and applies them before the series is requested.
     */
    private fun initViews() {
        val gson = Gson()
        val extJson = intent.extras?.getString("json") ?: "null"
        val ext = gson.fromJson(extJson, HomeSeriesExtBean::class.java)
        if (ext.status_bar_text_black) {
            LoadingDialogManager.setLightStatusBar(this )
        }else {
            LoadingDialogManager.setDarkStatusBar(this )
        }
        applyPageBackground(ext.page_bg_color)
        findViewById<TextView>(R.id.tv_desc).text = ext.desc
        findViewById<TextView>(R.id.tv_title).text = ext.title
        loadSeries()
        val favoriteView = findViewById<ImageView>(R.id.iv_favorite)
        favoriteView.setOnClickListener {
            // ignore repeated clicks within 800 ms
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - favoriteView.lastClickTime > 800L || favoriteView is Checkable) {
                favoriteView.lastClickTime = currentTimeMillis
                toggleFavorite()
            }
        }
        val button = findViewById<Button>(R.id.btn)
        button.setOnClickListener {
            // ignore repeated clicks within 800 ms
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - button.lastClickTime > 800L || button is Checkable) {
                button.lastClickTime = currentTimeMillis
                // Nothing happens while the list is still empty, for example before the series
                // response arrives.
                if (adapter.data == null || adapter.data.isEmpty()) {
                    return@setOnClickListener
                }
                val data = adapter.data[adapter.selectedPosition]
                // Categories 1 and 2 pass the item's ext_json to MainActivity and close this page,
                // category 3 copies the item's text to the clipboard, and any other category does
                // nothing.
                when(data.category){
                    1, 2 -> {
                        openMainActivity(data.ext_json, data.category)
                        finish()
                    }
                    3 -> {
                        copyText(data.getPYQExtBean().text)
                    }
                }
            }
        }
        val downloadView = findViewById<ImageView>(R.id.iv_download)
        downloadView.setOnClickListener {
            // ignore repeated clicks within 800 ms
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - downloadView.lastClickTime > 800L || downloadView is Checkable) {
                downloadView.lastClickTime = currentTimeMillis
                // The permission step around the download goes through downloadPicWithPermission,
                // and results come back through onRequestPermissionsResult below.
                downloadPicWithPermission()
            }
        }
    }

    fun requestStoragePermission() {
        downloadPicWithPermission()
    }

    /**
     * Shows the storage permission dialog with a fixed title, a reason and a message for when the
     * permission is refused.
     */
    fun showStoragePermissionRationale() {
        showPermissionDialog(
            "存储权限",
            "这样才能保存图片噢～",
            "未授予【存储权限】，将无法保存图片"
        )
    }

    /**
     * The same parsed colour fills the status bar, the title bar and the root layout.
     * Color.parseColor accepts forms such as #RRGGBB and throws IllegalArgumentException for text
     * it cannot parse.
     */
    private fun applyPageBackground(bgColor: String) {
        val parsed = Color.parseColor(bgColor)
        LoadingDialogManager.setStatusBarColor(this, parsed)
        findViewById<RelativeLayout>(R.id.rl_title)
            .setBackgroundColor(parsed)
        findViewById<ConstraintLayout>(R.id.cl_bg)
            .setBackgroundColor(parsed)
    }

    /**
     * Category 3 items show their card_pic and a visible download button. Every other category
     * shows imgUrl and hides the download button with INVISIBLE, which keeps its space in the
     * layout.
     */
    private fun bindItemDetail(item: HomeListBean) {
        if (item.category != 3) {
            Glide.with(this)
                .load(item.imgUrl)
                .placeholder(adapter.placeholderDrawable)
                .into(
                    findViewById<ImageView>(R.id.iv_big)
                )
        } else {
            Glide.with(this)
                .load(item.getPYQExtBean().card_pic)
                .placeholder(adapter.placeholderDrawable)
                .into(
                    findViewById<ImageView>(R.id.iv_big)
                )
        }
        if (item.category == 3) {
            findViewById<ImageView>(R.id.iv_download).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.iv_download).visibility = View.INVISIBLE
        }
        if (item.is_vip) {
            findViewById<ImageView>(R.id.iv_vip).visibility = View.VISIBLE
        }else {
            findViewById<ImageView>(R.id.iv_vip).visibility = View.INVISIBLE
        }
        // The label and the favorite icon are read from the item as last stored, so a favorite
        // toggled earlier shows correctly when the item is selected again.
        findViewById<Button>(R.id.btn).text = item.show_text
        setFavoriteIcon(item.is_favorite)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initViews, because every setup step looks up views by id.
        setContentView(R.layout.activity_home_series)
        initViews()
        setupBackButton()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // After the base class has handled the result, the request code and grant results are
        // passed to the storage permission handler.
        onHomeSeriesStoragePermissionResult(requestCode, grantResults)
    }
}
