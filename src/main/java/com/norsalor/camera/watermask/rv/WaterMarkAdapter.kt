/*
 * Shows one row per title string, each hosting a horizontal list: the row titled waterMarkLibrary
 * gets the library groups, every other row gets the user groups. The two child adapters are built
 * once and share one selection, so a click in either clears the other side, marks only the clicked
 * group, refreshes both lists and scrolls the clicked item toward the centre. At construction the
 * last used group is marked again, so the lists open on it.
 */
package com.norsalor.camera.watermask.rv

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norsalor.camera.R
import com.norsalor.camera.database.WaterGroup
import app.settings.WaterManager
import com.norsalor.camera.view.CenterLayoutManager

/**
 * 水印分类列表，每个分类一个横向列表
 */
class WaterMarkAdapter (
    data: MutableList<String>,
    private val userGroups: MutableList<WaterGroup>?,
    private val onGroupSelectedListener: OnGroupSelectedListener?
) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_water_face_title, data) {

    interface OnGroupSelectedListener {
        fun onGroupSelected(group: WaterGroup)
    }

    // 水印库的分组
    private val libraryGroups: MutableList<WaterGroup> = WaterManager.getWaterGroups()!!

    // 子 Adapter：水印库与用户分组
    private val libraryAdapter = WatermarkItemAdapter(libraryGroups)
    private val userAdapter = WatermarkItemAdapter(userGroups)

    init {
        libraryAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                i: Int
            ) {
                val list =  libraryGroups
                // 取消用户分组选中
                userGroups?.forEach { it.isSelected = false }

                list.forEachIndexed { idx, wg -> wg.isSelected = (i == idx) }
                // The listener receives a deep copy of the library group, while a click in the
                // user list passes the user's own instance.
                onGroupSelectedListener?.onGroupSelected(list[i].deepCopy())
                // 刷新适配器
                libraryAdapter.notifyDataSetChanged()
                userAdapter.notifyDataSetChanged()

                centerItem(libraryAdapter, i)
            }
        })
        // Runs in init, before any row is bound, so the selection flags are already set when
        // convert asks each adapter for its selected index.
        restoreSelection(userGroups)
        userGroups?.let {
            userAdapter.setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(
                    adapter: BaseQuickAdapter<*, *>,
                    view: View,
                    i: Int
                ) {
                    // 取消库水印选中
                    clearLibrarySelection()

                    it.forEachIndexed { idx, wg -> wg.isSelected = (i == idx) }
                    onGroupSelectedListener?.onGroupSelected(it[i])
                    // 刷新适配器
                    libraryAdapter.notifyDataSetChanged()
                    userAdapter.notifyDataSetChanged()

                    centerItem(userAdapter, i)
                }
            })
        }
    }

    private fun clearLibrarySelection() {
        libraryGroups.forEach { it.isSelected = false }
    }

    private fun restoreSelection(userGroups: List<WaterGroup>?) {
        val sel = WaterManager.getLastUsedWaterGroup()
        // A saveTime of zero or less marks a library preset, and only the library flags change.
        // Otherwise, including when nothing was last used, each user group is selected only if its
        // id matches, so a null result clears every user group and leaves the library flags as
        // loaded.
        if (sel != null && sel.saveTime <= 0) {
            // 是库预设：标记库
            libraryGroups.forEach { wg ->
                wg.isSelected = wg.id == sel.id
            }
        } else {
            // 可能是用户分组或无选中
            userGroups?.forEach { wg ->
                wg.isSelected = (sel != null && wg.id == sel.id)
            }
        }
    }

    private fun centerItem(adapter: WatermarkItemAdapter, position: Int) {
        // Needs the adapter attached to a RecyclerView whose layout manager is the
        // CenterLayoutManager set in convert; any other manager makes the cast fail.
        val recyclerView: RecyclerView = adapter.recyclerView
        val lm = recyclerView.layoutManager as CenterLayoutManager
        lm.smoothScrollToPosition(
            recyclerView,
            RecyclerView.State(),
            position
        )
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        val recyclerView = holder.getView<RecyclerView>(R.id.item_choose_watermask_recyclerview)
        // A fresh horizontal CenterLayoutManager is set on every bind, which the cast in
        // centerItem relies on.
        recyclerView.layoutManager = CenterLayoutManager(
            context,
            RecyclerView.HORIZONTAL,
            false
        )

        if (item == "waterMarkLibrary") {
            // 库水印
            holder.setVisible(R.id.ll_group_empty, false)
            recyclerView.adapter = libraryAdapter

            recyclerView.scrollToPosition(libraryAdapter.getSelectedIndex())
        } else {
            // 用户分组：横向列表
            val isEmpty = userGroups.isNullOrEmpty()
            // 根据是否有数据显示或隐藏空视图（使用传入的是否为空判断）
            holder.setVisible(R.id.ll_group_empty, isEmpty)
            recyclerView.adapter = userAdapter
            if (!isEmpty) {
                recyclerView.scrollToPosition(userAdapter.getSelectedIndex())
            }
        }
    }
}
