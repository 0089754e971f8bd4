/*
 * Adapter for a list of picture tags, where each row shows a title and a thumbnail and one row is
 * styled as selected. setList always inserts a fixed extra entry at index 0, ahead of the supplied
 * items. convert compares each row's index with selectedPosition. A match gets bold dark text on a
 * highlighted background, and any other row gets plain grey text on a transparent background.
 */
package com.norsalor.camera.adapters

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norsalor.camera.R
import com.norsalor.camera.net.bean.HomeBuildPicBean
import com.bumptech.glide.Glide

class BuildPicAdapter(private val mContext: Context) : BaseQuickAdapter<HomeBuildPicBean, BaseViewHolder>(R.layout.item_build_pic) {

    /**
     * Counts the inserted first entry, so with 3 supplied items a value of 1 selects the first
     * supplied one, and -1 highlights nothing. Assigning it does not rebind any rows by itself.
     */
    var selectedPosition: Int = -1
    private val placeholderDrawable: ColorDrawable = ColorDrawable(Color.parseColor("#f5f5f5"))

    override fun setList(list: Collection<HomeBuildPicBean>?) {
        super.setList(list)
        // 列表首位固定插入“更多技巧”
        addData(0, HomeBuildPicBean(name = "更多技巧", thumbImg = "https://images.example/test/%E6%A8%A1%E6%9D%BF/others/more.png"))
    }

    override fun convert(holder: BaseViewHolder, item: HomeBuildPicBean) {
        holder.setText(R.id.tv_title, item.name)
        val imageView = holder.getView<ImageView>(R.id.iv_pic)
        Glide.with(mContext).load(item.thumbImg).placeholder(placeholderDrawable).into(imageView)
        val title = holder.getView<TextView>(R.id.tv_title)
        if (selectedPosition == getItemPosition(item)) {
            holder.setBackgroundResource(R.id.layout_title, R.drawable.build_tag_list_bg_selected)
            title.setTextColor(mContext.resources.getColor(R.color.dmc_333333))
            title.typeface = Typeface.DEFAULT_BOLD
        } else {
            holder.setBackgroundResource(R.id.layout_title, R.color.dmc_transparent)
            title.setTextColor(mContext.resources.getColor(R.color.dmc_7f818e))
            title.typeface = Typeface.DEFAULT
        }
    }
}
