/*
 * Shows a bottom popup for picking a compose picture, with one tab per compose config and a
 * horizontal list of that tab's items. Selecting a tab swaps the list contents, and the highlight
 * is restored only on the tab that equals CameraState.mode. Tapping an item stores the tab and
 * position in CameraState, highlights and scrolls to the item, and passes it to the hosting
 * context, which must implement BuildPicListener. Clear and close each dismiss the popup behind an
 * 800 ms click throttle, and clear also notifies the listener first.
 */
package com.norsalor.camera.main

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.content.Context
import android.view.View
import android.widget.Checkable
import androidx.recyclerview.widget.RecyclerView
import app.settings.AppConfigStore
import app.settings.CameraState
import app.util.TrackingState
import com.norsalor.camera.R
import com.norsalor.camera.adapters.BuildPicAdapter
import com.norsalor.camera.net.bean.ComposeConfig
import com.norsalor.camera.net.bean.HomeBuildPicBean
import com.norsalor.camera.view.CenterLayoutManager
import com.google.android.material.tabs.TabLayout
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.XPopup
import kotlinx.android.synthetic.main.dialog_build_pic.view.*

class BuildPicDialog(context: Context) : BottomPopupView(context) {
    // The cast throws ClassCastException if the context passed to show does not implement
    // BuildPicListener.
    private val listener: BuildPicListener = context as BuildPicListener
    // Read once per dialog instance, and tab index i always maps to buildPicConfigs[i].
    private val buildPicConfigs: List<ComposeConfig> = AppConfigStore.getComposeTags()
    private lateinit var buildPicAdapter: BuildPicAdapter
    // Nullable so onDismiss can drop it, and the click handler's ?. then skips the scroll after
    // dismissal.
    private var layoutManager: CenterLayoutManager? = null

    override fun getImplLayoutId(): Int = R.layout.dialog_build_pic

    override fun onCreate() {
        super.onCreate()
        initRecyclerView()
        initTabs()
        initClickListeners()
    }

    private fun initRecyclerView() {
        buildPicAdapter = BuildPicAdapter(context)
        layoutManager = CenterLayoutManager(context, RecyclerView.HORIZONTAL, false)
        rv.layoutManager = layoutManager
        rv.adapter = buildPicAdapter

        // item 点击逻辑
        buildPicAdapter.setOnItemClickListener { adapter, view, position ->
            if (position == 0) {
                // Position 0 also opens BuildPicMoreDialog, but there is no return, so item 0 is
                // still selected and reported below.
                BuildPicMoreDialog.show(context, listener)
            }
            // onTabSelected compares CameraState.mode with the tab and uses CameraState.index as
            // the highlight, so this call is what that restore relies on.
            CameraState.setState(tab_layout.selectedTabPosition, position)
            buildPicAdapter.selectedPosition = position
            // A full refresh is used so the previously highlighted row is redrawn without its
            // highlight as well.
            buildPicAdapter.notifyDataSetChanged()
            val pic = buildPicAdapter.data[position]
            listener.onPicSelected(pic)
            layoutManager?.smoothScrollToPosition(rv, RecyclerView.State(), position)
        }
    }

    private fun initTabs() {
        // 监听 tab 切换事件
        tab_layout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab != null) {
                    buildPicAdapter.setList(buildPicConfigs[tab.position].items)
                    if (tab.position == CameraState.mode) {
                        buildPicAdapter.selectedPosition = CameraState.index
                        // This scrolls to one item before the selection so its left neighbour
                        // stays visible, e.g. index 5 scrolls to 4, while indices 0 and 1 keep the
                        // list at its start.
                        if (buildPicAdapter.selectedPosition > 1)
                            rv.scrollToPosition(buildPicAdapter.selectedPosition - 1)
                        buildPicAdapter.notifyDataSetChanged()
                    } else {
                        // -1 marks that no item is highlighted on tabs other than the saved mode.
                        buildPicAdapter.selectedPosition = -1
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })

        // 通过list来生成tab
        for (index in buildPicConfigs.indices) {
            // The selection listener is attached before this loop, so adding the first tab and the
            // tab.select() call both run onTabSelected to load items.
            val tab = tab_layout.newTab()
                .setText(buildPicConfigs[index].name)
            tab_layout.addTab(tab)
            if (index == CameraState.mode) {
                tab.select()
            }
        }

        // 初始化显示当前页签的内容
        buildPicAdapter.setList(buildPicConfigs[CameraState.mode].items)
    }

    private fun initClickListeners() {

        // 清除
        val clearView = iv_clear
        clearView.setOnClickListener(object : View.OnClickListener {
            private var countTime: Long = 0
            override fun onClick(v: View) {
                val currentTime = System.currentTimeMillis()
                // the last click time is kept on the view itself
                if (currentTime - clearView.lastClickTime > countTime || clearView is Checkable) {
                    // The stored time lives on the view, so the 800 ms window belongs to this
                    // button. A Checkable view passes on every click.
                    clearView.lastClickTime = currentTime
                    listener.onClearRequested()
                    // The listener is notified before dismissal, while the dialog is still
                    // showing.
                    this@BuildPicDialog.dismiss()
                }
            }

            init {
                countTime = 800
            }
        })
        // 关闭
        val closeView = iv_close
        closeView.setOnClickListener(object : View.OnClickListener {
            private var countTime: Long = 0
            override fun onClick(v: View) {
                val currentTime = System.currentTimeMillis()
                // Same throttle as clear, but this button only dismisses.
                if (currentTime - closeView.lastClickTime > countTime || closeView is Checkable) {
                    closeView.lastClickTime = currentTime
                    this@BuildPicDialog.dismiss()
                }
            }

            init {
                countTime = 800
            }
        })
    }

    interface BuildPicListener {
        fun onPicSelected(pic: HomeBuildPicBean)
        fun onClearRequested()
    }

    companion object {
        /**
         * Destroy-on-dismiss means each call builds a new dialog, which reads the compose tags and
         * CameraState again.
         */
        fun show(context: Context) {
            TrackingState.trackEvent(context, "shootPage_click_pose")
            XPopup.Builder(context).enableDrag(false)
                .hasShadowBg(false)
                .isDestroyOnDismiss(true)
                .moveUpToKeyboard(false)
                .asCustom(BuildPicDialog(context))
                .show()
        }
    }

    override fun onDismiss() {
        super.onDismiss()
        // The reference is cleared so the click handler's ?. skips scrolling once the dialog is
        // gone.
        layoutManager = null
    }
}
