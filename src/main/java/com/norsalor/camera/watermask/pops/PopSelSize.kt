/*
 * A bottom popup that lists sizeList on a wheel so the user can pick a size. selectedSize starts
 * from selSize and follows the wheel while it scrolls. Save passes it to listener.onSelected2 and
 * dismisses, while the clear button only dismisses and sends nothing. setupWheel runs from
 * onCreate, so the views from pop_sel_size exist before it is called.
 */
package com.norsalor.camera.watermask.pops

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.content.Context
import android.widget.Checkable
import com.norsalor.camera.R
import com.norsalor.camera.watermask.view.WheelView
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import kotlinx.android.synthetic.main.pop_sel_size.view.*

class PopSelSize(
    context: Context,
    private val listener: OnSizeSelectedListener,
    selSize: String = "M",
    private val sizeList: List<String>,
    private val title: String = "尺码选择"
) : BottomPopupView(context) {

    // Starts as selSize. If sizeList lacks it, setupWheel replaces it with the item the wheel shows.
    private var selectedSize: String = selSize

    override fun getImplLayoutId(): Int {
        return R.layout.pop_sel_size
    }

    override fun onCreate() {
        super.onCreate()
        setupWheel(title)
    }

    fun setupWheel(title: String) {
        wheelView.setOffset(2)
        wheelView.setItems(sizeList)

        // Example: with ["S","M","L"], "M" gives index 1 and the wheel moves there. "XL" gives -1
        // and selectedSize becomes "S". With an empty list, "XL" stays unchanged. Index 0 is not
        // passed to setSeletion.
        val selIndex = sizeList.indexOf(selectedSize)
        if (selIndex > 0) {
            wheelView.setSeletion(selIndex)
        } else if (selIndex < 0) {
            sizeList.firstOrNull()?.let { selectedSize = it }
        }

        // Scrolling only updates selectedSize. The listener hears nothing until save is tapped.
        wheelView.setOnWheelViewListener(object : WheelView.OnWheelViewListener() {
            override fun onSelected(selectedIndex: Int, item: String) {
                selectedSize = item
            }
        })

        val saveView = editSave
        saveView.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // ignore repeated clicks within 800 ms
            if (currentTimeMillis - saveView.lastClickTime > 800L || saveView is Checkable) {
                saveView.lastClickTime = currentTimeMillis
                listener.onSelected2(selectedSize)
                dismiss()
            }
        }

        val clearView = tvClearEdit
        clearView.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // ignore repeated clicks within 800 ms
            if (currentTimeMillis - clearView.lastClickTime > 800L || clearView is Checkable) {
                clearView.lastClickTime = currentTimeMillis
                dismiss()
            }
        }
        tvEdit.text = title
    }

    // Passes this instance through XPopup.Builder.asCustom so it is destroyed on dismiss and
    // cannot be dragged, then shows it. A caller can therefore construct the popup and call show()
    // directly.
    override fun show(): BasePopupView {
        XPopup.Builder(context)
            .isDestroyOnDismiss(true)
            .enableDrag(false)
            .asCustom(this)
        return super.show()
    }

    // Receives the chosen size string once, when the save button is tapped.
    interface OnSizeSelectedListener {
        fun onSelected2(size: String)
    }
}
