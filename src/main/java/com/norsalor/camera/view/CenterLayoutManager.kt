/*
 * Keeps a chosen RecyclerView item centred: smooth scrolls use a scroller that aligns the item's
 * centre with the visible area's centre and passes each computed distance to an optional listener.
 * A scrollToPosition call sets directScroll, so the next smoothScrollToPosition uses the stock
 * scroller once. Set the listener before a smooth scroll starts, because each scroller copies it
 * when created.
 */
package com.norsalor.camera.view

import android.content.Context
import android.util.AttributeSet
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.norsalor.camera.App

class CenterLayoutManager : LinearLayoutManager {
    private var listener: PositionListener? = null
    var directScroll = false

    constructor(context: Context?, orientation: Int, reverseLayout: Boolean) : super(context, orientation, reverseLayout)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    fun setListener(listener: PositionListener?) {
        this.listener = listener
    }

    /**
     * Places the target's start edge half a screen width in from the start, using the width that
     * App reports.
     */
    override fun scrollToPosition(position: Int) {
        directScroll = true
        scrollToPositionWithOffset(position, App.getScreenWidth() / 2)
    }

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State, position: Int) {
        if (directScroll) {
            super.smoothScrollToPosition(recyclerView, state, position)
        } else {
            val centerSmoothScroller = CenterSmoothScroller(recyclerView.context, listener)
            centerSmoothScroller.targetPosition = position
            startSmoothScroll(centerSmoothScroller)
        }
        // Cleared on both branches, so the stock scroller serves at most one smooth scroll after a
        // direct jump.
        directScroll = false
    }

    interface PositionListener {
        fun onPosition(position: Int)
    }

    class CenterSmoothScroller(context: Context?, private val listener: PositionListener?) : LinearSmoothScroller(context) {

        // Distance that brings the view's centre onto the centre of the visible box
        override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, preferredBoundsFlag: Int): Int {
            // Example: a box of 0..1080 and a view of 100..300 give 540 - 200 = 340, a positive
            // distance that moves the view 340 px toward the end.
            return if (listener == null) {
                boxStart + (boxEnd - boxStart) / 2 - (viewStart + (viewEnd - viewStart) / 2)
            } else {
                val size = boxStart + (boxEnd - boxStart) / 2 - (viewStart + (viewEnd - viewStart) / 2)
                listener.onPosition(size)
                size
            }
        }

        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
            // Milliseconds per pixel: at 400 dpi each pixel takes 0.25 ms, so a 1000 px scroll
            // lasts about 250 ms.
            return 100f / displayMetrics.densityDpi
        }
    }

}
