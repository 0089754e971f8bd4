/*
 * Vertical linear layout manager whose RecyclerView cannot scroll vertically, since
 * canScrollVertically always returns false.
 */
package com.norsalor.camera.activity

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

class MyFixLinearLayoutManager(context: Context) :
    LinearLayoutManager(context) {
    override fun canScrollVertically(): Boolean {
        return false
    }
}
