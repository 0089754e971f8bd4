/*
 * Binds date-grouped picture sections, where each row shows a date split over two text views and a
 * nested three-column grid backed by a new NineImageAdapter. Taps on a grid picture come back to
 * this adapter. They are forwarded to PictureClickListener with the nested adapter's columnCount
 * and the picture position. selectionMode and the isChosen flags take effect only when rows are
 * rebound, which selectAll and deselectAll trigger.
 */
package com.norsalor.camera.album

import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norsalor.camera.R
import com.norsalor.camera.adapters.NineImageAdapter
import com.norsalor.camera.common.GridSpacingItemDecoration
import com.norsalor.camera.net.bean.AlbumTimeBean

import com.chad.library.adapter.base.listener.OnItemClickListener

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date

class AlbumTimeAdapter(private val listener: PictureClickListener) :
        BaseQuickAdapter<AlbumTimeBean, BaseViewHolder>(R.layout.album_by_time_item), OnItemClickListener {

    private val spacingDecoration = GridSpacingItemDecoration()
    var selectionMode = false

    interface PictureClickListener {
        fun onPictureClick(columnNum: Int, picturePos: Int)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The cast holds because this listener is registered only on the NineImageAdapter
        // instances created in convert.
        listener.onPictureClick((adapter as NineImageAdapter).columnCount, position)
    }

    override fun convert(helper: BaseViewHolder, item: AlbumTimeBean) {
        val fullDate = formatDate(item.cur)
        // For a result such as "03/15", the first three characters "03/" go to tv_time and "15"
        // goes to tv_date.
        helper.setText(R.id.tv_time, fullDate.substring(0, 3))
        helper.setText(R.id.tv_date, fullDate.substring(3))
        val pictures = item.pictures
        if (pictures.isNullOrEmpty()) {
            return
        }
        val rvImage = helper.getView<RecyclerView>(R.id.rv_image)
        rvImage.layoutManager = GridLayoutManager(context, 3)

        val nineImageAdapter = NineImageAdapter(helper.layoutPosition)
        nineImageAdapter.showChecks = selectionMode
        rvImage.adapter = nineImageAdapter
        // One decoration instance is shared by every nested grid, and removing it first keeps a
        // recycled grid from getting it twice when rebound.
        rvImage.removeItemDecoration(spacingDecoration)
        rvImage.addItemDecoration(spacingDecoration)
        rvImage.isNestedScrollingEnabled = false

        nineImageAdapter.setList(item.pictures)
        nineImageAdapter.setOnItemClickListener(this)
    }

    fun formatDate(cur: String): String {
        val instance = DateFormat.getInstance() as SimpleDateFormat
        instance.applyPattern("MM/dd")
        // cur holds epoch seconds as a decimal string, scaled here to milliseconds. A non-numeric
        // value throws NumberFormatException, and the output uses the default time zone.
        return instance.format(Date(cur.toLong() * 1000))
    }

    fun selectAll() {
        for (albumTimeBean in data) {
            for (picture in albumTimeBean.pictures) {
                picture.isChosen = true
            }
        }
        notifyDataSetChanged()
    }

    fun deselectAll() {
        for (albumTimeBean in data) {
            for (picture in albumTimeBean.pictures) {
                picture.isChosen = false
            }
        }
        notifyDataSetChanged()
    }

}
