/*
 * Adds gaps to a staggered grid: a left gap on every item, a right gap on odd spans, and a top gap
 * on all but the first two positions.
 */
package com.norsalor.camera.view

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import app.util.DisplayUtils

class StaggeredGridSpan(
    private val spacing: Int = DisplayUtils.scaleByDensity(5)
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        val itemPosition = parent.getChildAdapterPosition(view)
        val layoutParams = view.layoutParams as StaggeredGridLayoutManager.LayoutParams
        val spanIndex = layoutParams.spanIndex
        outRect.left = spacing
        // With two spans and spacing 5, the span 0 item gets left 5, and the span 1 item gets left
        // 5 and right 5.
        if (spanIndex % 2 == 1) outRect.right = spacing
        // Positions 0 and 1 get no top gap; every later item gets spacing above it.
        if (itemPosition < 2) {
            outRect.top = 0
        } else {
            outRect.top = spacing
        }
    }
}
