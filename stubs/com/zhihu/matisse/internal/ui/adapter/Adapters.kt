// Stand-in for Matisse (com.zhihu.matisse, modified fork), not served by any registry: the image
// grid (tap toggles the choice and calls the check-state listener; the camera cell calls
// OnPhotoCapture) and the album list of the album spinner.
package com.zhihu.matisse.internal.ui.adapter

import android.content.Context
import android.database.Cursor
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CursorAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zhihu.matisse.engine.impl.GlideEngine
import com.zhihu.matisse.internal.entity.Album
import com.zhihu.matisse.internal.entity.Item
import com.zhihu.matisse.internal.entity.SelectionSpec
import com.zhihu.matisse.internal.model.SelectedItemCollection

class AlbumMediaAdapter(
    private val context: Context?,
    private val selectedCollection: SelectedItemCollection,
    private val recyclerView: RecyclerView
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var cursor: Cursor? = null
    private var checkStateListener: CheckStateListener? = null
    private var onMediaClickListener: OnMediaClickListener? = null

    interface CheckStateListener {
        fun onUpdate()
    }

    /** Nothing to implement: taps are handled by the adapter. */
    interface OnMediaClickListener

    interface OnPhotoCapture {
        fun capture()
    }

    fun registerCheckStateListener(listener: CheckStateListener?) {
        checkStateListener = listener
    }

    fun registerOnMediaClickListener(listener: OnMediaClickListener?) {
        onMediaClickListener = listener
    }

    fun swapCursor(newCursor: Cursor?) {
        if (newCursor === cursor) return
        cursor = newCursor
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = cursor?.count ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val cell = SquareFrame(parent.context)
        cell.addView(ImageView(parent.context).apply { scaleType = ImageView.ScaleType.CENTER_CROP })
        cell.addView(TextView(parent.context).apply {
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            textSize = 14f
        }, FrameLayout.LayoutParams(-1, -1))
        return object : RecyclerView.ViewHolder(cell) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val c = cursor ?: return
        if (!c.moveToPosition(position)) return
        val item = Item.valueOf(c)
        val cell = holder.itemView as ViewGroup
        val image = cell.getChildAt(0) as ImageView
        val mark = cell.getChildAt(1) as TextView
        if (item.isCapture) {
            image.setImageDrawable(null)
            image.setBackgroundColor(Color.DKGRAY)
            mark.text = "拍照"
            mark.setBackgroundColor(Color.TRANSPARENT)
        } else {
            image.setBackgroundColor(Color.LTGRAY)
            val spec = SelectionSpec.getInstance()
            val width = if (recyclerView.width > 0) recyclerView.width else cell.resources.displayMetrics.widthPixels
            val size = width / ((recyclerView.layoutManager as? GridLayoutManager)?.spanCount ?: spec.spanCount)
            (spec.imageEngine ?: GlideEngine()).loadThumbnail(
                cell.context, maxOf(1, (size * spec.thumbnailScale).toInt()), image, item.uri
            )
            val selected = selectedCollection.isSelected(item)
            mark.text = if (selected) "✓" else ""
            mark.setBackgroundColor(if (selected) 0x661E88E5 else Color.TRANSPARENT)
        }
        cell.setOnClickListener {
            if (item.isCapture) {
                (checkStateListener as? OnPhotoCapture ?: onMediaClickListener as? OnPhotoCapture)?.capture()
            } else {
                selectedCollection.toggle(item)
                notifyDataSetChanged()
                checkStateListener?.onUpdate()
            }
        }
    }

    private class SquareFrame(context: Context) : FrameLayout(context) {
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec)
        }
    }
}

@Suppress("DEPRECATION")
class AlbumsAdapter(context: Context?, cursor: Cursor?, autoRequery: Boolean) :
    CursorAdapter(context, cursor, autoRequery) {

    override fun newView(context: Context, cursor: Cursor?, parent: ViewGroup?): View =
        TextView(context).apply {
            val pad = (16 * context.resources.displayMetrics.density).toInt()
            setPadding(pad, pad, pad, pad)
            textSize = 15f
            setTextColor(Color.BLACK)
        }

    /**
     * Only the name and the count are shown, with no cover thumbnail; Matisse's album list also
     * loads each cover through the image engine.
     */
    override fun bindView(view: View, context: Context, cursor: Cursor) {
        val album = Album.valueOf(cursor)
        (view as TextView).text = "${album.displayName} (${album.getCount()})"
    }
}
