/*
 * A scrollable list of text rows held in one vertical LinearLayout. The view is sized to show 2 *
 * offset + 1 rows, and offset blank rows pad each end, so scrolling to index * itemHeight puts
 * item index in the middle row. onScrollChanged keeps the selection in step with the scroll. After
 * a finger lifts, scrollEndCheck polls scrollY every 50 ms until it stops changing, and
 * snapToNearest then aligns the list on a whole row. setOffset has to come before setItems,
 * because the blank rows, onMeasure and refreshItems all read offset.
 */
package com.norsalor.camera.watermask.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import app.util.DisplayUtils

/**
 * Vertical picker: shows the selected item in the middle with `offset` items above and below,
 * and snaps to the nearest item when a scroll ends.
 */
class WheelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ScrollView(context, attrs, defStyleAttr) {

    open class OnWheelViewListener {
        open fun onSelected(selectedIndex: Int, item: String) {}
    }

    private val itemsLayout = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    private val itemHeight = DisplayUtils.scaleByDensity(40)
    private var items: List<String> = emptyList()
    /**
     * The number of blank rows on each side; it also fixes the view's visible height in onMeasure.
     */
    private var offset = 1
    private var selectedIndex = 0
    private var listener: OnWheelViewListener? = null
    private var lastScrollY = 0

    /**
     * Posts itself again while scrollY still moves, as during a fling. Two equal reads 50 ms apart
     * count as the end of the scroll.
     */
    private val scrollEndCheck = object : Runnable {
        override fun run() {
            if (lastScrollY != scrollY) {
                lastScrollY = scrollY
                postDelayed(this, 50)
            } else {
                snapToNearest()
            }
        }
    }

    init {
        isVerticalScrollBarEnabled = false
        overScrollMode = OVER_SCROLL_NEVER
        addView(itemsLayout)
    }

    fun setOffset(offset: Int) {
        this.offset = offset
    }

    fun setItems(list: List<String>) {
        items = list
        itemsLayout.removeAllViews()
        // Blank rows above and below let the first and last item reach the middle.
        repeat(offset) { itemsLayout.addView(createItem("")) }
        list.forEach { itemsLayout.addView(createItem(it)) }
        repeat(offset) { itemsLayout.addView(createItem("")) }
        // The list is rebuilt from the top, so the selection resets to the first item and
        // onSelected is not called for it.
        selectedIndex = 0
        scrollTo(0, 0)
        refreshItems()
        requestLayout()
    }

    fun setSeletion(position: Int) {
        // An index outside items is ignored.
        if (position < 0 || position >= items.size) return
        selectedIndex = position
        refreshItems()
        // Posted so the scroll runs after the pending layout. The scroll target is just position *
        // itemHeight because the blank rows already take up the offset.
        post { smoothScrollTo(0, position * itemHeight) }
    }

    fun setOnWheelViewListener(listener: OnWheelViewListener?) {
        this.listener = listener
    }

    private fun createItem(text: String): TextView {
        return TextView(context).apply {
            this.text = text
            gravity = Gravity.CENTER
            setSingleLine()
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight)
        }
    }

    private fun refreshItems() {
        for (i in 0 until itemsLayout.childCount) {
            val tv = itemsLayout.getChildAt(i) as TextView
            // Child i holds item i - offset, so the blank rows get indexes that never equal
            // selectedIndex and always stay grey.
            tv.setTextColor(if (i - offset == selectedIndex) Color.parseColor("#333333") else Color.parseColor("#BBBBBB"))
        }
    }

    private fun snapToNearest() {
        if (items.isEmpty()) return
        // Rounds scrollY to the nearest row. With itemHeight 120, scrollY 170 gives (170 + 60) /
        // 120 = 1, and scrollY 180 gives 2.
        val index = ((scrollY + itemHeight / 2) / itemHeight).coerceIn(0, items.size - 1)
        smoothScrollTo(0, index * itemHeight)
        // This is often equal already, because onScrollChanged has tracked the selection during
        // the scroll; the smooth scroll above still aligns the row.
        if (index != selectedIndex) {
            selectedIndex = index
            refreshItems()
            listener?.onSelected(index, items[index])
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // With offset 1 the view is exactly three rows high, whatever height the parent asks for.
        val height = itemHeight * (offset * 2 + 1)
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // The upper bound is kept at least 0 because coerceIn throws when its maximum is below its
        // minimum, which an empty list would cause.
        val index = ((t + itemHeight / 2) / itemHeight).coerceIn(0, (items.size - 1).coerceAtLeast(0))
        if (index != selectedIndex && items.isNotEmpty()) {
            selectedIndex = index
            refreshItems()
            listener?.onSelected(index, items[index])
        }
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_CANCEL) {
            lastScrollY = scrollY
            // The end-of-scroll check starts only once the finger leaves; the event still goes on
            // to ScrollView below.
            postDelayed(scrollEndCheck, 50)
        }
        return super.onTouchEvent(ev)
    }
}
