/*
 * Binds answer nodes, view type 2, by loading each node's imgId through Glide into the answer
 * ImageView.
 */
package app.help

import android.widget.ImageView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norsalor.camera.R
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider

class HelpAnswerProvider : BaseNodeProvider() {

    override val itemViewType: Int = 2

    override val layoutId: Int = R.layout.item_question_answer

    override fun convert(helper: BaseViewHolder, item: BaseNode) {
        val imgId = (item as HelpAnswerItem).imgId
        // Int.MIN_VALUE is Glide's SIZE_ORIGINAL, so the image is decoded at its full size rather
        // than at the view's size.
        Glide.with(context).load(imgId).override(Int.MIN_VALUE).into(helper.getView<ImageView>(R.id.iv_question_answer))
    }
}
