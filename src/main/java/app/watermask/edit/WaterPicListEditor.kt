/*
 * Edits which pictures of a picture-list watermark are selected, shown as a four-column vertical
 * grid in a 280dp-tall container. attachDragView builds MyGridAdapter over markBean's image list.
 * Each tap toggles one entry and calls initDragView, and canSave hands the list to baseBean.
 * rootView and both beans are lateinit, so bindContent and attachDragView must come before
 * canSave.
 */
package app.watermask.edit

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.norsalor.camera.R
import com.norsalor.camera.watermask.bean.BaseWaterBean
import com.norsalor.camera.watermask.bean.WaterPicListBean
import com.norsalor.camera.watermask.pops.MyGridAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import app.util.DisplayUtils
import kotlinx.android.synthetic.main.pop_edit_pic_list.view.*

class WaterPicListEditor(mContext: Context, baseWaterBean: BaseWaterBean) : BaseWaterEditPopup(mContext,baseWaterBean) {

    private lateinit var rootView: View
    private  lateinit var tempBean: WaterPicListBean
    private var  adapter :MyGridAdapter? = null
    private  lateinit var currentBean: WaterPicListBean


    override fun bindContent(emptyEditCons: ViewGroup) {
        rootView = LayoutInflater.from(context).inflate(R.layout.pop_edit_pic_list,null)
        emptyEditCons.addView(rootView,ViewGroup.LayoutParams(-1, DisplayUtils.dpToPx(280F)))
    }

    // There is no check here, so saving never fails; currentBean simply receives tempBean's
    // imgList.
    override fun canSave(): Boolean {
        currentBean.apply {
                imgList = tempBean.imgList

        }
        return  true
    }

    override fun attachDragView() {
        super.attachDragView()
        rootView.apply {
            tempBean = markBean as WaterPicListBean


            currentBean = baseBean as WaterPicListBean


            adapter = MyGridAdapter(tempBean.imgList)
            val layoutManager :GridLayoutManager =  GridLayoutManager(this@WaterPicListEditor.context, 4, GridLayoutManager.VERTICAL, false)
            rv.layoutManager = layoutManager
            rv.adapter = adapter
            adapter!!.setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                    // The listener's adapter parameter shadows the field, hence the qualified
                    // reference. The toggle key is the 1-based position as a string, so tapping
                    // the first cell toggles "1".
                    this@WaterPicListEditor.adapter!!.toggleSelection((position+1).toString())
                    initDragView()
                    adapter.notifyDataSetChanged()
                }

            })
        }
    }

}
