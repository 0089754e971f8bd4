/*
 * Shows a bottom popup where the user picks a sticker by type, previews it, and turns the chosen
 * sticker into watermarks when the popup closes. onCreate sets up the type strip and a four-column
 * sticker grid, then fetches the types; the first type's stickers are fetched once the types
 * arrive, and each later type tap fetches that type's stickers. Tapping a sticker stores it in
 * selectedSticker and puts a disabled preview into markCons. onDismiss parses that sticker's
 * ext_json into a Water, registers it with WaterManager, applies a group to watermarkVM and calls
 * onSaveListener. Any load error logs the message and dismisses.
 */
package com.norsalor.camera.watermask.sticker

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norsalor.camera.R
import com.norsalor.camera.database.Water
import com.norsalor.camera.main.UseVIPHintDialog
import com.norsalor.camera.net.bean.HomeTypeBeanResponse
import com.norsalor.camera.net.bean.StickerBaseResponse
import com.norsalor.camera.net.bean.StickerBean
import com.norsalor.camera.view.CenterLayoutManager
import com.norsalor.camera.watermask.WaterMarkVM
import com.norsalor.camera.watermask.view.WmPicLogoDV
import com.google.gson.Gson
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import app.net.api.ApiManager
import app.net.api.ResultCallback
import app.settings.UserManager
import app.settings.WaterManager
import app.util.CommonUtils
import kotlinx.android.synthetic.main.dialog_add_sticker.view.*

class AddStickerDialog(
    var mContext: Context,
    var watermarkVM: WaterMarkVM?,
    var onSaveListener: (waterGroup: Water) -> Unit
) : BottomPopupView(mContext) {

    // Rebuilt for each accepted sticker tap and then only shown in markCons.
    private lateinit var dragView: WmPicLogoDV
    // Internal so the clear button's listener can null it before dismissing. onDismiss applies
    // whatever is left here, so null means nothing is applied.
    internal var selectedSticker: StickerBean? = null
    private val listAdapter = AddStickerListAdapter()
    private val typeAdapter = AddStickerTypeAdapter()

    override fun onCreate() {
        super.onCreate()
        rv_type.layoutManager = CenterLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
        rv_type.adapter = typeAdapter
        rv_list.layoutManager = GridLayoutManager(mContext, 4, RecyclerView.VERTICAL, false)
        rv_list.adapter = listAdapter
        // Only enqueues the request, so the listeners below are bound before any type or sticker
        // data arrives.
        loadTypes()
        bindListeners()
    }

    // Applies the sticker chosen in the dialog once it has been closed.
    override fun onDismiss() {
        super.onDismiss()
        // Nothing was picked, or the clear button removed the pick, so no watermark is added and
        // onSaveListener is not called.
        val sticker = selectedSticker ?: return
        // A VIP sticker with a non-VIP user only shows the hint and applies nothing.
        if (sticker.is_vip && !UserManager.isVip()) {
            UseVIPHintDialog.showStickerVipHint(context)
            return
        }
        val waterManager = WaterManager
        val water = Gson().fromJson(sticker.ext_json, Water::class.java)
        val waterGroup = waterManager.createVipGroup(water)
        val waterList = waterGroup.createWatersUUID()
        waterManager.addWaters(waterList, false)
        // With supportAdd and an existing last-used group, that group is applied and the new
        // waters have only been added to the manager. Otherwise the new group is applied; the
        // selection is cleared first unless the last-used group has the same id as the new group.
        val toApply = if (waterGroup.supportAdd && waterManager.getLastUsedWaterGroup() != null) {
            waterManager.getLastUsedWaterGroup()!!
        } else {
            val id = waterGroup.id
            val waterGroup1 = waterManager.getLastUsedWaterGroup()
            if (waterGroup1 == null || id != waterGroup1.id) {
                waterManager.clearSelection()
            }
            waterGroup
        }
        watermarkVM?.applyWaterGroup(toApply)
        // With no view model nothing was applied, and the selection is cleared in every case.
        if (watermarkVM == null) {
            waterManager.clearSelection()
        }
        // The callback gets the first water of the newly created group, even when the last-used
        // group was the one applied.
        onSaveListener(waterGroup.waters[0])
    }

    private fun bindListeners() {
        ivClear.setOnClickListener(
            ClearClickListener(ivClear, 800L, this)
        )
        ivClose.setOnClickListener(
            CloseClickListener(ivClose, 800L, this)
        )
        markCons.setOnClickListener(
            MarkClickListener(markCons, 800L, this)
        )
        // Re-tapping the current type is ignored. The request is made before selectedPosition
        // changes, which is safe because loadStickers checks selectedPosition only when the
        // response arrives.
        typeAdapter.setOnItemClickListener { _, _, position ->
            if (typeAdapter.selectedPosition == position) {
                return@setOnItemClickListener
            }
            loadStickers(typeAdapter.data[position].tag_id)
            typeAdapter.selectedPosition = position
            typeAdapter.notifyDataSetChanged()
            rv_type.smoothScrollToPosition(position)
        }
        listAdapter.setOnItemClickListener { _, _, position ->
            if (listAdapter.isSelected(position)) {
                return@setOnItemClickListener
            }
            if (listAdapter.data[position].is_vip && !UserManager.isVip()) {
                UseVIPHintDialog.showStickerVipHint(context)
            } else {
                // The selection is stored together with its type index, so it stays highlighted
                // only in that type's list.
                listAdapter.selectSticker(listAdapter.currentTypePosition, position)
                selectedSticker = listAdapter.data[position]
                val water = Gson().fromJson(listAdapter.data[position].ext_json, Water::class.java)
                dragView = WmPicLogoDV(context, water.toBaseWaterBean())
                dragView.isEnabled = false
                // Only one preview is kept in the preview area at a time.
                markCons.removeAllViews()
                markCons.addView(dragView, dragView.getCenterLocate(markCons.id))
            }
        }
    }

    private fun loadTypes() {
        val call = ApiManager.apiService.getTypes()
        call.enqueue(object : ResultCallback<HomeTypeBeanResponse> {
            override fun onSuccess(data: HomeTypeBeanResponse) {
                typeAdapter.setList(data.data)
                // Fetches stickers for index 0, which matches the type adapter's starting
                // selectedPosition, so the response passes the check in loadStickers.
                loadStickers(data.data[0].tag_id)
            }

            override fun onError(msg: String, isTokenInvalid: Boolean) {
                CommonUtils.logMessage("加载失败，${msg}")
                // Dismissing runs onDismiss, so any sticker already picked is still applied.
                dismiss()
            }
        })
    }

    private fun loadStickers(tagId: String) {
        val call = ApiManager.apiService.getStickers(tagId)
        call.enqueue(object : ResultCallback<StickerBaseResponse> {
            override fun onSuccess(data: StickerBaseResponse) {
                // A list for a type that is no longer selected is dropped.
                if (typeAdapter.data[typeAdapter.selectedPosition].tag_id != tagId) {
                    return
                }
                // Set before setList so that convert compares the new rows against the new type.
                // For example, sticker 2 is picked under type 0; after switching to type 1, no
                // cell is highlighted; after switching back, cell 2 is highlighted again.
                listAdapter.currentTypePosition = typeAdapter.selectedPosition
                listAdapter.setList(data.data.list)
            }

            override fun onError(msg: String, isTokenInvalid: Boolean) {
                CommonUtils.logMessage("加载失败，${msg}")
                dismiss()
            }
        })
    }

    override fun getImplLayoutId(): Int = R.layout.dialog_add_sticker

    companion object {
        fun show(
            context: Context,
            watermarkVM: WaterMarkVM?,
            onSaveListener: (waterGroup: Water) -> Unit = { _ -> }
        ) {
            // The popup is destroyed on dismiss, so every call builds a new dialog with empty
            // selection state.
            XPopup.Builder(context)
                .enableDrag(false)
                .isDestroyOnDismiss(true)
                .moveUpToKeyboard(false)
                .asCustom(
                    AddStickerDialog(
                        context,
                        watermarkVM,
                        onSaveListener
                    )
                )
                .show()
        }
    }
}
