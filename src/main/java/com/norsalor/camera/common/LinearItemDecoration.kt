package com.norsalor.camera.common

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.util.DisplayUtils

/**
 * A gap of spacing above every item of a vertical list but the first.
 */
class LinearItemDecoration(
    private val spacing: Int = DisplayUtils.scaleByDensity(10)
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val position = parent.getChildAdapterPosition(view)
        if (position > 0) outRect.top = spacing
    }
}
