/*
 * Bottom sheet listing picture templates by category, with one tab per SettingPrefs.get().compose
 * entry, each showing its scene list in a horizontal RecyclerView. onCreateView builds the adapter
 * and its click handling before onViewCreated builds the tabs that fill it, so that order must
 * hold. A tap marks one item, saves it to BuildPicPrefs.selectedInfo and reports it to the host
 * through BuildPicListener. On reopening, the saved item is found again by image, which sets the
 * starting tab and scroll position.
 */
package com.norsalor.camera

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norsalor.camera.adapters.BuildPicAdapter
import com.norsalor.camera.net.bean.BuildPicInfoBean
import com.norsalor.camera.sp.BuildPicPrefs
import com.norsalor.camera.sp.SettingPrefs
import com.ralnevia.base.kotlin_ext.lastClickTime
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.tabs.TabLayout

class BuildPicDialog : BottomSheetDialogFragment() {

    private lateinit var mBuildPicAdapter: BuildPicAdapter
    // The attached activity, so a sheet that the fragment manager recreates reaches the new one.
    private val mContext: Context get() = requireContext()
    /**
     * Read on each pick, so the attached activity must implement BuildPicListener or the pick
     * throws ClassCastException.
     */
    private val listener get() = mContext as BuildPicListener
    /**
     * Read once when the fragment is constructed; each entry supplies a tab title and the scene
     * list shown under that tab.
     */
    private val buildPicTypes = SettingPrefs.get().compose
    /**
     * Position of the marked item in the list the adapter currently shows, or -1 for none; tab
     * changes reset it because positions differ between lists.
     */
    private var selectedIndex = -1

    interface BuildPicListener {
        fun onBuildPicSelected(buildPicInfoBean: BuildPicInfoBean)
        fun onClear()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val contentView = inflater.inflate(R.layout.layout_build_pic, null)
        initRecyclerView(contentView)
        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initTabs(view)
        bindClickListeners(view)
        onViewsReady(view)
        super.onViewCreated(view, savedInstanceState)
    }

    private fun initRecyclerView(view: View) {
        mBuildPicAdapter = BuildPicAdapter(mContext)
        val mgr = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        view.findViewById<RecyclerView>(R.id.rv).layoutManager = mgr
        view.findViewById<RecyclerView>(R.id.rv).adapter = mBuildPicAdapter
        // Unmarks and redraws the previous item before marking the tapped one, so at most one item
        // in the shown list is marked. Example: with item 2 marked, tapping item 5 clears 2, marks
        // 5, sets selectedIndex to 5, then saves and reports bean 5.
        mBuildPicAdapter.setOnItemClickListener { adapter, _, position ->
            if (selectedIndex != -1) {
                (mBuildPicAdapter.data[selectedIndex] as BuildPicInfoBean).isSelected = false
                mBuildPicAdapter.notifyItemChanged(selectedIndex)
            }
            val buildPicInfoBean = mBuildPicAdapter.data[position] as BuildPicInfoBean
            buildPicInfoBean.isSelected = true
            mBuildPicAdapter.notifyItemChanged(position)
            selectedIndex = position
            BuildPicPrefs.selectedInfo = mBuildPicAdapter.data[position] as BuildPicInfoBean
            listener.onBuildPicSelected(mBuildPicAdapter.data[position] as BuildPicInfoBean)
        }
    }

    private fun initTabs(view: View) {
        // Stays 0 unless a tab holds the saved template; if several tabs match, the last one wins
        // because the loop never stops early.
        var defaultSelectIndex = 0
        for (i in buildPicTypes.indices) {
            val tab = requireView().findViewById<TabLayout>(R.id.tab_layout).newTab()
                    .setText(buildPicTypes[i].title)
            view.findViewById<TabLayout>(R.id.tab_layout).addTab(tab)

            //默认选中
            if (BuildPicPrefs.selectedInfo != null && selectCurrentScene(buildPicTypes[i].scene)) {
                defaultSelectIndex = i
                view.findViewById<TabLayout>(R.id.tab_layout).selectTab(tab)
            }

        }
        // Loaded here because the selection listener is attached only below, so the selectTab
        // calls in the loop never filled the adapter.
        mBuildPicAdapter.setList(buildPicTypes[defaultSelectIndex].scene)
        // Scrolls so that the item before the marked one is in view: selectedIndex 4 scrolls to
        // position 3, while 0, 1 or -1 need no scroll.
        if (selectedIndex > 1) {
            view.findViewById<RecyclerView>(R.id.rv).scrollToPosition(selectedIndex - 1)
        }
        view.findViewById<TabLayout>(R.id.tab_layout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(p0: TabLayout.Tab?) {
            }

            override fun onTabUnselected(p0: TabLayout.Tab?) {
                // Reset so a later tap does not unmark a position in the new list; the beans of
                // the tab being left are unmarked too, while BuildPicPrefs.selectedInfo keeps the
                // last pick.
                selectedIndex = -1
                if (p0 != null) {
                    val sceneList = buildPicTypes[p0.position].scene
                    for (buildPicInfoBean in sceneList) {
                        buildPicInfoBean.isSelected = false
                    }
                }

            }

            override fun onTabSelected(p0: TabLayout.Tab?) {
                if (p0 != null) {
                    mBuildPicAdapter.setList(buildPicTypes[p0.position].scene)
                }

            }

        })
    }

    /**
     * Returns true at the first bean whose image equals the saved selection's image and records
     * that index in selectedIndex as a side effect; the return inside forEachIndexed leaves the
     * whole function.
     */
    private fun selectCurrentScene(sceneList: List<BuildPicInfoBean>): Boolean {
        sceneList.forEachIndexed { index, buildPicInfoBean ->
            val lastScene = BuildPicPrefs.selectedInfo

            if (buildPicInfoBean.image == lastScene?.image) {
                selectedIndex = index
                return true
            }
        }
        return false
    }

    private fun bindClickListeners(view: View) {
        val clearView = view.findViewById<ImageView>(R.id.iv_clear)
        // Ignore repeated clicks within 800 ms
        clearView.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - clearView.lastClickTime > 800L || clearView is Checkable) {
                clearView.lastClickTime = currentTimeMillis
                // Reported before dismissing, while the fragment is still attached, because the
                // listener is looked up through requireContext.
                listener.onClear()
                this@BuildPicDialog.dismiss()
            }
        }

        val closeView = view.findViewById<ImageView>(R.id.iv_close)
        closeView.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - closeView.lastClickTime > 800L || closeView is Checkable) {
                closeView.lastClickTime = currentTimeMillis
                this@BuildPicDialog.dismiss()
            }
        }
    }

    private fun onViewsReady(view: View) {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
