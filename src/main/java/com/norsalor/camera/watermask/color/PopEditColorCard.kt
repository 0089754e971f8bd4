/*
 * Shows a bottom popup that edits a color card watermark in place. One horizontal list picks the
 * palette color and another picks the card type, and each pick writes into the shared bean and
 * refreshes a WmColorCardDV preview built from that same bean. show() is the entry point, and
 * onCreate wires the lists, adds the preview and then binds the clicks. Every dismissal reports
 * onDismiss to the listener, with saveData called first unless the clear button ran.
 */
package com.norsalor.camera.watermask.color

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView
import com.norsalor.camera.R
import com.norsalor.camera.view.CenterLayoutManager
import com.norsalor.camera.watermask.IEditPopListener
import com.norsalor.camera.watermask.bean.WaterColorCardBean
import com.norsalor.camera.watermask.view.WmColorCardDV
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.XPopup

class PopEditColorCard(
    var mContext: Context, var bean: WaterColorCardBean,
    val iEditPopListener: IEditPopListener,
) : BottomPopupView(mContext) {

    companion object {
        fun show(context: Context, bean: WaterColorCardBean,
                 iEditPopListener: IEditPopListener) {
            XPopup.Builder(context)
                .enableDrag(false)
                .isDestroyOnDismiss(true)
                .moveUpToKeyboard(false)
                .asCustom(
                    PopEditColorCard(
                        context,
                        bean,
                        iEditPopListener
                    )
                )
                .show()
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.pop_edit_color_card_layout
    }

    private val cardAdapter = ColorCardAdapter()
    private val paletteAdapter = ColorPaletteAdapter()
    /**
     * Built once with the same bean object that the list clicks modify.
     */
    private val cardView = WmColorCardDV(mContext, bean)
    /**
     * Set only by the clear button; it keeps dismiss() from calling saveData.
     */
    private var cleared = false

    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Lookups are memoized by id. A null result is stored too, but it is looked up again on the
     * next call, since only a non-null entry short-circuits.
     */
    private fun findViewCached(@IdRes id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    override fun dismiss() {
        super.dismiss()
        if (!cleared) {
            iEditPopListener.saveData()
        }
        iEditPopListener.onDismiss()
    }

    override fun onCreate() {
        super.onCreate()
        findViewCached(R.id.rv_color_palette)!!.run {
            this as RecyclerView
            layoutManager = CenterLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
            // The selection is set before the adapter is attached, so the first bind already shows
            // the stored palette.
            paletteAdapter.selectedIndex = bean.paletteIndex
            adapter = paletteAdapter
        }
        findViewCached(R.id.rv_card)!!.run {
            this as RecyclerView
            layoutManager = CenterLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
            // Card types count from 1 while positions count from 0, so type 3 highlights position
            // 2.
            cardAdapter.selectedIndex = bean.type - 1
            adapter = cardAdapter
        }

        findViewCached(R.id.markCons)!!.run {
            this as ViewGroup
            // Here id is the markCons container's own id, and getCenterLocate returns the layout
            // params used to add the preview.
            addView(cardView, cardView.getCenterLocate(id))
        }
        bindListeners()
    }


    private fun bindListeners() {
        findViewCached(R.id.ivClear)!!.setOnClickCheckListener {
            // This must be set before dismiss() runs so that the override skips saveData.
            cleared = true

            iEditPopListener.clearCuurView()

            dismiss()
        }
        findViewCached(R.id.ivClose)!!.setOnClickCheckListener {
            dismiss()
        }
        findViewCached(R.id.markCons)!!.setOnClickCheckListener {
            dismiss()
        }

        // A click on the color that is already selected is ignored. Otherwise the bean, the
        // preview, the highlight and the scroll position all follow the new choice.
        paletteAdapter.setOnItemClickListener { adapter, view, position ->
            if (paletteAdapter.selectedIndex == position) return@setOnItemClickListener
            // 修改样式
            bean.paletteIndex = position
            cardView.changeColor(position)

            paletteAdapter.selectedIndex = position
            paletteAdapter.notifyDataSetChanged()
            findViewCached(R.id.rv_color_palette)!!.run {
                (this as RecyclerView).smoothScrollToPosition(position)
            }
        }
        cardAdapter.setOnItemClickListener { adapter, view, position ->
            if (cardAdapter.selectedIndex == position) return@setOnItemClickListener
            // 修改样式
            bean.type = position + 1
            // For example, position 4 stores type 5, and initView() is called only after that
            // write.
            cardView.initView()

            cardAdapter.selectedIndex = position
            cardAdapter.notifyDataSetChanged()
            findViewCached(R.id.rv_card)!!.run {
                (this as RecyclerView).smoothScrollToPosition(position)
            }
        }
    }

}

// Ignores clicks that follow the previous one within [time] ms; checkable views are never throttled.
private inline fun <T : View> T.setOnClickCheckListener(time: Long = 800, crossinline block: (T) -> Unit) {
    setOnClickListener {
        val currentTimeMillis = System.currentTimeMillis()
        // With the default 800 ms, a click 500 ms after the last accepted one is dropped without
        // updating lastClickTime, so the window keeps counting from the accepted click.
        if (currentTimeMillis - this.lastClickTime > time || this is Checkable) {
            this.lastClickTime = currentTimeMillis
            block(this)
        }
    }
}
