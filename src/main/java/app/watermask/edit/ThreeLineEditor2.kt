/*
 * Edits a two-field watermark with a title and content, prefilled from the original bean. Its
 * length limits depend on the bean's type. bindContent must inflate the form first, since bindRoot
 * is lateinit. attachDragView fills the fields, sets the limits and adds watchers that push each
 * edit into the mark bean and redraw the preview. canSave copies both fields into the original
 * bean only when neither is empty.
 */
package app.watermask.edit

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import com.norsalor.camera.R
import com.norsalor.camera.watermask.bean.BaseWaterBean
import com.norsalor.camera.watermask.bean.WaterMultiLineBean

class ThreeLineEditor2(
    mContext: Context, baseWaterBean: BaseWaterBean
) :
    BaseWaterEditPopup(mContext, baseWaterBean) {

    private lateinit var bindRoot: View
    private var editBean: WaterMultiLineBean? = null
    private lateinit var waterThreeLineBean: WaterMultiLineBean

    override fun bindContent(emptyEditCons: ViewGroup) {
        bindRoot = LayoutInflater.from(context).inflate(R.layout.pop_edit_vertical_two_line_text, null)
        emptyEditCons.addView(
            bindRoot, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
    }

    /**
     * Both fields must be non-empty, or nothing is stored. For example, a title with empty content
     * shows a toast and returns false.
     */
    override fun canSave(): Boolean {
        val titleText = bindRoot.findViewById<EditText>(R.id.edt_title).text.toString()
        val titleDes1 = bindRoot.findViewById<EditText>(R.id.edt_des1).text.toString()
        if (titleText.isNotEmpty() && titleDes1.isNotEmpty()) {
            waterThreeLineBean.title = titleText
            waterThreeLineBean.content = titleDes1
            return true
        }
        Toast.makeText(context, "内容不能为空！", Toast.LENGTH_SHORT).show()
        return false
    }

    override fun attachDragView() {
        super.attachDragView()
        // The saved values come from baseBean, and the live edits go to markBean, which the
        // preview draws.
        waterThreeLineBean = baseBean as WaterMultiLineBean
        editBean = markBean as WaterMultiLineBean
        bindRoot.findViewById<EditText>(R.id.edt_title).setText(
            waterThreeLineBean.title
        )
        bindRoot.findViewById<EditText>(R.id.edt_des1).setText(waterThreeLineBean.content)
        // Type 1 limits the title to 15 characters and content to 10, and type 2 to 14 and 18. Any
        // other type keeps whatever filters the layout defines. The filters are set after setText,
        // so they limit later input and leave the prefilled text as it is.
        if (waterThreeLineBean.type == 1) {
            bindRoot.findViewById<EditText>(R.id.edt_title).filters =
                arrayOf(InputFilter.LengthFilter(15))
            bindRoot.findViewById<EditText>(R.id.edt_des1).filters =
                arrayOf(InputFilter.LengthFilter(10))
        } else if (waterThreeLineBean.type == 2) {
            bindRoot.findViewById<EditText>(R.id.edt_title).filters =
                arrayOf(InputFilter.LengthFilter(14))
            bindRoot.findViewById<EditText>(R.id.edt_des1).filters =
                arrayOf(InputFilter.LengthFilter(18))
        }

        // Only the title field gets its cursor moved to the end of the prefilled text.
        bindRoot.findViewById<EditText>(R.id.edt_title).setSelection(
            waterThreeLineBean.title.length
        )

        // This watcher and the next one are added after the prefill, so setText doesn't trigger
        // them. Each later edit updates editBean and calls initDragView to redraw the preview.
        bindRoot.findViewById<EditText>(R.id.edt_title).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                editBean?.apply {
                    title = editable.toString()
                    initDragView()
                }
            }
        })

        bindRoot.findViewById<EditText>(R.id.edt_des1).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                editBean?.apply {
                    content = editable.toString()
                    initDragView()
                }
            }
        })
    }
}
