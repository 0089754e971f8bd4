/*
 * Binds AlbumBean items into album grid cells. Each cell's image view is sized from the item's
 * aspect ratio at a fixed column width, and its picture or video first frame is loaded through
 * Glide with a thumbnail query sized to that width. A choose marker shows only in choose mode and
 * reflects each item's isChosen flag, which selectAll and deselectAll set for every row before
 * redrawing.
 */
package com.norsalor.camera.album

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norsalor.camera.App
import com.norsalor.camera.R
import com.norsalor.camera.net.bean.AlbumBean
import app.util.DisplayUtils
import com.norsalor.camera.view.ScaleImageView

class AlbumListAdapter(private val mContext: Context) :
    BaseQuickAdapter<AlbumBean, BaseViewHolder>(R.layout.item_album) {

    /**
     * Changing this does not redraw anything; AlbumListFragment.setChooseMode calls
     * notifyDataSetChanged right after setting it.
     */
    private var chooseMode: Boolean = false

    /**
     * Column width is half of App.getScreenWidth() minus 7.5 dp. For example, with 1080 and
     * 20 px for the dp value, it is 540 - 20 = 520, and the suffix becomes "thumbnail/520x".
     */
    private val imageWidth =
        App.getScreenWidth() / 2 - DisplayUtils.dpToPx(7.5f)
    // Thumbnail query appended to image URLs, sized to the column width
    private val thumbnailSuffix = "?imageMogr2/thumbnail/${imageWidth}x"

    /**
     * One drawable instance is shared by every request and shown until the thumbnail loads.
     */
    private val placeholder = ColorDrawable(Color.parseColor("#E7E7E7"))

    override fun convert(holder: BaseViewHolder, item: AlbumBean) {

        // The height keeps the item's ratio by multiplying before dividing: in a 520 column, a
        // 1000 by 1500 item gets 520 * 1500 / 1000 = 780. Items without a size leave the view's
        // current size unchanged.
        if (item.hasSize()) {
            val iv: ScaleImageView = holder.getView(R.id.iv_base)
            iv.setSize(imageWidth, imageWidth * item.height / item.width)
        }

        // The marker is visible only in choose mode, and its icon switches on the item's isChosen
        // flag.
        holder.setVisible(R.id.choose, chooseMode)
        if (item.isChosen)
            holder.setImageResource(R.id.choose, R.drawable.ic_eye_open)
        else
            holder.setImageResource(R.id.choose, R.drawable.ic_select_1)

        holder.setVisible(R.id.tag_private, item.private)
        holder.setText(R.id.view_num, "${item.pic_pv}")
        holder.setText(R.id.like_num, "${item.like_num}")
        // Pictures load path plus the thumbnail suffix and hide the duration label, while videos
        // show video_sec and load first_frame plus the same suffix.
        if (item.isPic) {
            val request = Glide.with(mContext).load(item.path + thumbnailSuffix).placeholder(placeholder)
            val image: ImageView = holder.getView(R.id.iv_base)
            request.into(image)
            holder.setVisible(R.id.time, false)
        } else {
            holder.setVisible(R.id.time, true)
            holder.setText(R.id.time, item.video_sec)

            val request =  Glide.with(mContext).load(item.first_frame + thumbnailSuffix).placeholder(placeholder)
            val image: ImageView = holder.getView(R.id.iv_base)
            request.into(image)
        }
    }

    fun isChooseMode(): Boolean {
        return chooseMode
    }

    fun setChooseMode(chooseMode: Boolean) {
        this.chooseMode = chooseMode
    }

    /**
     * Marks every loaded row as chosen and redraws all of them; deselectAll below does the
     * reverse.
     */
    fun selectAll() {
        for (item in this.data) {
            item.isChosen = true
        }
        this.notifyDataSetChanged()
    }

    fun deselectAll() {
        for (item in this.data) {
            item.isChosen = false
        }
        this.notifyDataSetChanged()
    }


}
