// Stand-in for Matisse (com.zhihu.matisse, modified fork), not served by any registry: the album
// chooser (a list popup under a title view) and the spacing of the image grid.
package com.zhihu.matisse.internal.ui.widget

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.widget.AdapterView
import android.widget.CursorAdapter
import android.widget.ListPopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zhihu.matisse.internal.entity.Album

class AlbumsSpinner(context: Context) {
    private val popup = ListPopupWindow(context)
    private var adapter: CursorAdapter? = null
    private var selected: TextView? = null
    private var listener: AdapterView.OnItemSelectedListener? = null

    init {
        popup.isModal = true
        popup.setOnItemClickListener { parent, view, position, id ->
            setSelection(parent.context, position)
            popup.dismiss()
            listener?.onItemSelected(parent, view, position, id)
        }
    }

    fun setOnItemSelectedListener(listener: AdapterView.OnItemSelectedListener) {
        this.listener = listener
    }

    fun setAdapter(adapter: CursorAdapter) {
        this.adapter = adapter
        popup.setAdapter(adapter)
    }

    fun setSelectedTextView(textView: TextView) {
        selected = textView
        // The popup is shown as it is; Matisse's spinner first sets the popup height from the
        // number of albums.
        textView.setOnClickListener { if (popup.anchorView != null) popup.show() }
    }

    fun setPopupAnchorView(view: View) {
        popup.anchorView = view
    }

    /** Marks the album at position and shows its name in the title view. */
    fun setSelection(context: Context?, position: Int) {
        popup.setSelection(position)
        val cursor = adapter?.cursor ?: return
        if (cursor.moveToPosition(position)) selected?.text = Album.valueOf(cursor).displayName
    }
}

class MediaGridInset(private val spanCount: Int, private val spacing: Int, private val includeEdge: Boolean) :
    RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val column = position % spanCount
        if (includeEdge) {
            outRect.left = spacing - column * spacing / spanCount
            outRect.right = (column + 1) * spacing / spanCount
            if (position < spanCount) outRect.top = spacing
            outRect.bottom = spacing
        } else {
            outRect.left = column * spacing / spanCount
            outRect.right = spacing - (column + 1) * spacing / spanCount
            if (position >= spanCount) outRect.top = spacing
        }
    }
}
