/*
 * Renders question rows, view type 1, of the expandable help list and toggles them on click. A
 * click asks the adapter to expand or collapse the row with payload 110, and the adapter then
 * calls the payload convert, which animates the arrow and updates the divider. A full bind sets
 * the arrow and divider without animation. Both the arrow angle and the divider visibility come
 * from the node's isExpanded flag.
 */
package app.help

import android.graphics.Typeface
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norsalor.camera.App
import com.norsalor.camera.R
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider

class HelpQuestionProvider : BaseNodeProvider() {

    override val itemViewType: Int = 1

    override val layoutId: Int = R.layout.item_question_title

    /**
     * Created once per provider from the app's assets and reused for every title this provider
     * binds.
     */
    private val titleTypeface: Typeface = Typeface.createFromAsset(
        App.appContext.assets,
        "fonts/Alibaba_PuHuiTi_Medium.otf"
    )

    override fun convert(helper: BaseViewHolder, item: BaseNode) {
        val entity = item as HelpQuestionItem
        val tv = helper.getView<TextView>(R.id.tv_title)
        tv.setTypeface(titleTypeface)
        tv.text = entity.question
        // When isExpanded is true the divider is hidden and the arrow points at 180 degrees.
        if (entity.isExpanded) {
            helper.setGone(R.id.iv_divider_line, true)
        } else {
            helper.setGone(R.id.iv_divider_line, false)
        }
        // A full bind snaps the arrow to its angle; only the click path animates it.
        rotateArrow(helper, item, false)
    }

    override fun convert(helper: BaseViewHolder, item: BaseNode, payloads: List<Any>) {
        for (payload in payloads) {
            // Only payload 110, the value onClick sends, animates the arrow; other payloads still
            // refresh the divider.
            if (payload is kotlin.Int && payload == 110) {
                // need rotate arrow
                rotateArrow(helper, item, true)
            }
        }

        // The divider is refreshed once after the loop, whatever payloads arrived.
        val entity = item as HelpQuestionItem
        if (entity.isExpanded) {
            helper.setGone(R.id.iv_divider_line, true)
        } else {
            helper.setGone(R.id.iv_divider_line, false)
        }
    }

    override fun onClick(
        helper: BaseViewHolder,
        view: View,
        data: BaseNode,
        position: kotlin.Int
    ) {
        // Uses the adapter this provider is registered with; nothing happens if none is attached.
        val adapter: BaseNodeAdapter? = getAdapter()
        // 110 is the payload that the payload convert looks for to animate the arrow.
        adapter?.expandOrCollapse(position, true, true, 110)
    }

    /**
     * The arrow turns to 180 degrees when expanded and to 360 when collapsed, over 200 ms with
     * deceleration, or it takes the angle at once when animate is false. Because collapsed is 360
     * rather than 0, collapsing animates onward from 180 to 360, and expanding then runs back from
     * 360 to 180.
     */
    fun rotateArrow(helper: BaseViewHolder, item: BaseNode?, animate: kotlin.Boolean) {
        val entity = item as HelpQuestionItem
        val imageView = helper.getView<ImageView>(R.id.iv_arrow)
        if (entity.isExpanded) {
            if (animate) {
                ViewCompat.animate(imageView).setDuration(200)
                    .setInterpolator(DecelerateInterpolator())
                    .rotation(180f).start()
            } else {
                imageView.rotation = 180f
            }
        } else {
            if (animate) {
                ViewCompat.animate(imageView).setDuration(200)
                    .setInterpolator(DecelerateInterpolator())
                    .rotation(360f).start()
            } else {
                imageView.rotation = 360f
            }
        }
    }
}
