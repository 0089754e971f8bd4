package com.norsalor.camera.watermask.pops

import android.content.Context
import android.widget.Checkable
import com.norsalor.camera.R
import com.norsalor.camera.watermask.view.WheelView
import com.lxj.xpopup.core.BottomPopupView
import com.viewext.click.util.ClickUtils
import d.n.b.a.a_2
import kotlinx.android.synthetic.main.pop_sel_size.view.*

class PopSelSize(
    context: Context,
    private val listener: OnSizeSelectedListener,
    selSize: String = "M",
    private val sizeList: List<String>,
    private val title: String = "尺码选择"
) : BottomPopupView(context) {

    // Starts as selSize even if sizeList lacks it. That value is saved unchanged when the wheel is
    // never moved.
    private var selectedSize: String = selSize

    override fun getImplLayoutId(): Int {
        return R.layout.pop_sel_size
    }

    override fun x() {
        super.x()
        setupWheel(title)
    }

    fun setupWheel(title: String) {
        wheelView.setOffset(2)
        wheelView.setItems(sizeList)

        // indexOf gives -1 when selSize is missing. Both -1 and 0 leave the wheel where setItems
        // put it.
        val selIndex = sizeList.indexOf(selectedSize)
        if (selIndex > 0) {
            wheelView.setSeletion(selIndex)
        }

        wheelView.setOnWheelViewListener(object : WheelView.OnWheelViewListener() {
            // Only records the choice. The listener is told when editSave is pressed.
            override fun onSelected(selectedIndex: Int, item: String) {
                selectedSize = item
            }
        })

        val saveView = editSave
        saveView.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // ignore repeated clicks within 800 ms
            if (currentTimeMillis - ClickUtils.getLastClickTime(saveView) > 800L || saveView is Checkable) {
                ClickUtils.setLastClickTime(saveView, currentTimeMillis)
                // The listener gets the size before the popup is dismissed.
                listener.onSelected2(selectedSize)
                m()
            }
        }

        val clearView = tvClearEdit
        clearView.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // ignore repeated clicks within 800 ms
            if (currentTimeMillis - ClickUtils.getLastClickTime(clearView) > 800L || clearView is Checkable) {
                ClickUtils.setLastClickTime(clearView, currentTimeMillis)
                // Dismisses without notifying the listener, so the previous size stays in effect.
                m()
            }
        }
        tvEdit.text = title
    }

    fun show() {
        a_2(context)
            .n(true)
            .j(false)
            .e(this)
            .C()
    }

    interface OnSizeSelectedListener {
        fun onSelected2(size: String)
    }
}
