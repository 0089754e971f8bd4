/*
 * A bottom popup for choosing camera watermarks: a TabLayout switches the horizontal RecyclerView
 * between recently used groups and per-tag template lists, and tapping an item applies that group
 * through watermarkVM. The companion-level selection is shared by every instance, so the last tab
 * and item survive dismissal and steer which tab opens and where the list scrolls next time.
 * onCreate must wire the list first, then the tabs, whose listener fills the adapter, then the
 * click handlers. Separate buttons add text, QR code, sticker or VIP logo watermarks, and the
 * header icons close the popup or clear the watermark first.
 */
package com.norsalor.camera.watermask

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.content.Context
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.settings.AppConfigStore
import app.settings.WaterManager
import app.ui.tag.TagClickPair
import app.util.TrackingState
import com.norsalor.camera.R
import com.norsalor.camera.database.WaterGroup
import com.norsalor.camera.view.CenterLayoutManager
import com.norsalor.camera.watermask.rv.WatermarkItemAdapter
import com.norsalor.camera.watermask.sticker.AddStickerDialog
import com.google.android.material.tabs.TabLayout
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.XPopup

/**
 * Holds the Context and view model it was built with; both stay reachable from the nested
 * listeners through the dialog reference.
 */
class WatermarkDialog(var mContext: Context, var watermarkVM: WaterMarkVM) :
    BottomPopupView(mContext) {

    /**
     * Starts with no data; its contents are replaced by tabListener on every tab switch.
     */
    private val itemAdapter = WatermarkItemAdapter(null)
    private val tabListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab) {
            // Tab 0 is the "最近" tab; every later tab maps to the tag list shifted by one, so
            // position 2 reads tags[1].
            if (tab.position != 0) {

                itemAdapter.setList(AppConfigStore.getWaterGroupTags()[tab.position - 1].items)
                // Prepends a placeholder group with id -1 that onGroupSelected treats as the "more
                // templates" entry, so tag items sit one adapter position later than in their tag
                // list.
                itemAdapter.addData(
                    0,
                    WaterGroup(id = -1L, waterGroupName = "更多模版", thumbImg = AppConfigStore.getMoreImageKey())
                )
            } else {
                // The recent tab has no placeholder, so its adapter positions match WaterManager's
                // list directly.
                itemAdapter.setList(WaterManager.getWaterGroups())
            }
            itemAdapter.selectedTab = tab.position
        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {
        }

        override fun onTabReselected(tab: TabLayout.Tab?) {
        }
    }

    private fun initRecyclerView() {
        val rv = findViewById<RecyclerView>(R.id.rv)
        // 设置 RecyclerView 的布局管理器
        val layoutManager = CenterLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        rv.layoutManager = layoutManager
        rv.adapter = itemAdapter
        // Shown whenever the current tab's list is empty.
        itemAdapter.setEmptyView(R.layout.item_flat)

        itemAdapter.setOnItemClickListener { adapter, view, position ->
            val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
            // Records the new tab and position in the shared selection; the previous entry is then
            // read back so its row can be redrawn.
            selection.update(tabLayout.selectedTabPosition, position)

            val tabPos = selection.getPreviousTag().tabPos
            // The previous row is only refreshed when it belongs to the tab now shown, since rows
            // of other tabs are not in the adapter.
            if (tabPos == tabLayout.selectedTabPosition) {
                if (selection.getPreviousTag().isSelect()) {
                    itemAdapter.notifyItemChanged(selection.getPreviousTag().pos)
                }
            }

            itemAdapter.notifyItemChanged(position)
            // Passes the result of deepCopy() rather than the adapter's element itself.
            onGroupSelected(itemAdapter.data[position].deepCopy())

            // Scrolls the tapped item using CenterLayoutManager, with a fresh State object as its
            // argument.
            val rv = findViewById<RecyclerView>(R.id.rv)
            (rv.layoutManager as CenterLayoutManager).smoothScrollToPosition(
                rv,
                RecyclerView.State(),
                position
            )
        }
    }

    private fun initTabs() {
        val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
        // Registered before any addTab. TabLayout auto-selects the first tab added, so this fires
        // for "最近" and fills the list with WaterManager.getWaterGroups().
        tabLayout.addOnTabSelectedListener(tabListener)

        val tags = AppConfigStore.getWaterGroupTags()

        tabLayout.addTab(tabLayout.newTab().setText("最近"))

        // Adding the tab does not select it; selection only happens here for the tag tab the
        // shared selection points at.
        for (position in tags.indices) {
            val tabItem = tags[position]
            val tab = tabLayout.newTab()
            tab.text = tabItem.name
            tabLayout.addTab(tab)
            // selection.getCurrentTag().tabPos counts the "最近" tab, so tag index = tabPos - 1. Example:
            // tabPos 3 selects tags[2].
            if (position == selection.getCurrentTag().tabPos - 1) {
                tab.select()
            }
        }

        // After 100 ms the saved tab is selected again, which also covers tab 0, something the
        // loop cannot reach; an out-of-range tabPos makes getTabAt return null and nothing
        // happens.
        tabLayout.postDelayed({
            val firstTab = tabLayout.getTabAt(selection.getCurrentTag().tabPos)
            firstTab?.select()
        }, 100)
    }

    private fun initClickListeners() {

        val ivClose = findViewById<ImageView>(R.id.ivClose)
        // Close and clear use the nested listeners with the same 800 ms window as the inline ones
        // below.
        ivClose.setOnClickListener(CloseClickListener(ivClose, 800, this))

        val ivClear = findViewById<ImageView>(R.id.ivClear)
        ivClear.setOnClickListener(ClearClickListener(ivClear, 800, this))

        findViewById<LinearLayout>(R.id.ll_add_text).setOnClickListener(object : View.OnClickListener {
            // The view is looked up by id rather than taken from onClick's argument, and the
            // timestamp is kept on that view through the lastClickTime extension.
            private val clickedView: View = findViewById(R.id.ll_add_text)
            private val intervalMillis: Long = 800
            override fun onClick(v: View?) {
                val now = System.currentTimeMillis()
                // A click counts only if more than 800 ms passed since the last accepted one, or
                // the view is Checkable. Example: accepted at 1000, ignored at 1500 (500),
                // accepted at 1900 because the stamp is still 1000 (900).
                if (now - clickedView.lastClickTime > intervalMillis || clickedView is Checkable) {
                    clickedView.lastClickTime = now
                    onFontClick()
                }
            }
        })

        findViewById<LinearLayout>(R.id.ll_add_qr_code).setOnClickListener(object : View.OnClickListener {
            private val clickedView: View = findViewById(R.id.ll_add_qr_code)
            private val intervalMillis: Long = 800
            override fun onClick(v: View?) {
                val now = System.currentTimeMillis()
                if (now - clickedView.lastClickTime > intervalMillis || clickedView is Checkable) {
                    clickedView.lastClickTime = now
                    onQrClick()
                }
            }
        })
        findViewById<LinearLayout>(R.id.ll_add_sticker).setOnClickListener( object : View.OnClickListener {
            private val clickedView: View = findViewById(R.id.ll_add_sticker)
            private val intervalMillis: Long = 800
            override fun onClick(v: View?) {
                val now = System.currentTimeMillis()
                if (now - clickedView.lastClickTime > intervalMillis || clickedView is Checkable) {
                    clickedView.lastClickTime = now
                    onStickerClick()
                }
            }
        })

        findViewById<LinearLayout>(R.id.ll_add_vip_logo).setOnClickListener(object : View.OnClickListener {
            private val clickedView: View = findViewById(R.id.ll_add_vip_logo)
            private val intervalMillis: Long = 800
            override fun onClick(v: View?) {
                val now = System.currentTimeMillis()
                if (now - clickedView.lastClickTime > intervalMillis || clickedView is Checkable) {
                    clickedView.lastClickTime = now
                    onVipMaskSelected()
                }
            }
        })
    }

    override fun getImplLayoutId(): Int {
        return R.layout.layout_watermask_frag_debug;
    }

    /**
     * The -1 id marks the placeholder added by tabListener; it opens the full template dialog
     * instead of applying anything.
     */
    fun onGroupSelected(_waterGroup: WaterGroup) {
        var waterGroup = _waterGroup
        if (waterGroup.id == -1L) {
            TrackingState.trackEvent(context, "wm_click_more")
            WatermarkMoreDialog.show(context, watermarkVM)
            return
        }
        //将item填充到group里面
        if (waterGroup.supportAdd) {
            //最近使用或者手动添加模式 把样式展开成具体的追加到水印列表
            WaterManager.addWaters(waterGroup.createWatersUUID())
        }


        //是否是新增模式 是的话显示最已添加的
        val lastUsedGroup =
            if (waterGroup.supportAdd && WaterManager.getLastUsedWaterGroup() != null) {
                // In add mode the last-used group is applied instead of the tapped one, as long as
                // one exists.
                WaterManager.getLastUsedWaterGroup()!!
            } else {
                // With no last-used group the safe call yields null, which never equals the id, so
                // the selection is always cleared in that case.
                if (waterGroup.id != WaterManager.getLastUsedWaterGroup()?.id) {
                    WaterManager.clearSelection()
                }
                waterGroup
            }

        watermarkVM.applyWaterGroup(lastUsedGroup)

    }


    /**
     * Follows the same decision as onGroupSelected for a new text group, except the watermarks are
     * appended without checking supportAdd.
     */
    fun onFontClick() {
        TrackingState.trackEvent(context, "wm_click_font")
        val textField = WaterManager.createTextGroup()
        WaterManager.addWaters(textField.createWatersUUID())
        val lastUsedGroup =
            if (textField.supportAdd && WaterManager.getLastUsedWaterGroup() != null) {
                WaterManager.getLastUsedWaterGroup()!!
            } else {
                if (textField.id != WaterManager.getLastUsedWaterGroup()?.id) {
                    WaterManager.clearSelection()
                }
                textField
            }
        watermarkVM.applyWaterGroup(lastUsedGroup)
    }

    /**
     * Same flow as onFontClick, using a QR code group.
     */
    fun onQrClick() {
        TrackingState.trackEvent(context, "wm_click_QR")
        val qr = WaterManager.createQrCodeGroup()
        WaterManager.addWaters(qr.createWatersUUID())
        val lastUsedGroup =
            if (qr.supportAdd && WaterManager.getLastUsedWaterGroup() != null) {
                WaterManager.getLastUsedWaterGroup()!!
            } else {
                if (qr.id != WaterManager.getLastUsedWaterGroup()?.id) {
                    WaterManager.clearSelection()
                }
                qr
            }


        watermarkVM.applyWaterGroup(lastUsedGroup)
    }

    /**
     * Hands off to the sticker dialog; nothing is applied here.
     */
    fun onStickerClick() {
        AddStickerDialog.show(mContext, watermarkVM)
    }



    /**
     * The view model handles the VIP logo dialog.
     */
    fun onVipMaskSelected() {
        watermarkVM.showVipLogoDialog(mContext)
    }


    override fun onCreate() {
        super.onCreate()
        initRecyclerView()
        initTabs()
        initClickListeners()
        // Restores the scroll position of the saved item right away, but only when that position
        // is greater than 1.
        if (selection.getCurrentTag().isSelect()) {
            if (selection.getCurrentTag().pos > 1) {
                findViewById<RecyclerView>(R.id.rv).scrollToPosition(selection.getCurrentTag().pos)
            }
        }
    }

    companion object {
        /**
         * Lives in the companion, so it outlasts each dialog instance, which is destroyed on
         * dismiss; it starts from the arguments (1, 1).
         */
        var selection = TagClickPair(1, 1)
        public fun open(context: Context, watermarkVM: WaterMarkVM) {
            TrackingState.trackEvent(context, "WatermarkDialogOpen")
            // Dragging and the shadow backdrop are off, and the popup is destroyed on dismiss, so
            // every open builds a fresh dialog that reads the shared selection.
            XPopup.Builder(context)
                .enableDrag(false)
                .hasShadowBg(false)
                .isDestroyOnDismiss(true)
                .moveUpToKeyboard(false)
                .asCustom(
                    WatermarkDialog(context, watermarkVM)
                )
                .show()
        }
    }

    /**
     * Same 800 ms debounce as the inline listeners. It removes the watermark through watermarkVM
     * before calling dismiss() on the dialog.
     */
    class ClearClickListener(private val clickedView: View, private val intervalMillis: Long, private val dialog: WatermarkDialog) : View.OnClickListener {
        override fun onClick(v: View?) {
            val now = System.currentTimeMillis()
            if (now - clickedView.lastClickTime > intervalMillis || clickedView is Checkable) {
                clickedView.lastClickTime = now
                dialog.watermarkVM.removeWaterMark()
                dialog.dismiss()
            }
        }
    }

    /**
     * Same debounce. It only calls dismiss() and leaves the watermark unchanged.
     */
    class CloseClickListener(private val clickedView: View, private val intervalMillis: Long, private val dialog: WatermarkDialog) : View.OnClickListener {
        override fun onClick(v: View?) {
            val now = System.currentTimeMillis()
            if (now - clickedView.lastClickTime > intervalMillis || clickedView is Checkable) {
                clickedView.lastClickTime = now
                dialog.dismiss()
            }
        }
    }
}
