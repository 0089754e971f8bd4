/*
 * Edits a single-line title for a watermark, prefilled from the original bean. Each keystroke goes
 * into the mark bean and redraws the preview, while canSave writes the text back to the original
 * bean only when it is not empty.
 */
package app.watermask.edit

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import com.norsalor.camera.R
import com.norsalor.camera.watermask.bean.BaseWaterBean
import com.norsalor.camera.watermask.bean.WaterUnderLineTextBean

class MultiTitleEditor(
    mContext: Context, baseWaterBean: BaseWaterBean
) :
    BaseWaterEditPopup(mContext, baseWaterBean) {

    private lateinit var bindRoot: View
    private var editBean: WaterUnderLineTextBean? = null
    private lateinit var waterImageBean: WaterUnderLineTextBean

    override fun bindContent(emptyEditCons: ViewGroup) {
        bindRoot = LayoutInflater.from(context).inflate(R.layout.pop_edit_multi_line, null)
        // The shared multi-line layout is reused, but its ll_info section is hidden, so only the
        // title field shows.
        bindRoot.findViewById<LinearLayout>(R.id.ll_info).visibility = View.GONE
        emptyEditCons.addView(
            bindRoot, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
    }

    /**
     * An empty title shows a toast and returns false without touching the bean. Any other text,
     * even spaces, is stored and accepted.
     */
    override fun canSave(): Boolean {
        var content = bindRoot.findViewById<EditText>(R.id.multiTitleEt).text.toString()
        if (content == "") {
            Toast.makeText(context, "请输入标题", Toast.LENGTH_SHORT).show()
        } else {
            waterImageBean.content = content
            return true
        }
        return false
    }

    override fun attachDragView() {
        super.attachDragView()
        // baseBean gets the saved value, and markBean gets the live edits shown in the preview.
        waterImageBean = baseBean as WaterUnderLineTextBean
        editBean = markBean as WaterUnderLineTextBean
        bindRoot.findViewById<EditText>(R.id.multiTitleEt).apply {
            maxLines=1
            // maxEms bounds the field's width in ems. It doesn't cap how many characters can be
            // typed.
            maxEms=12

        }.setText(waterImageBean.content)
        bindRoot.findViewById<EditText>(R.id.multiTitleEt).setSelection(
            waterImageBean.content.length
        )
        // The watcher is added after setText, so prefilling the field doesn't fire it. Only user
        // edits reach editBean and redraw the preview.
        bindRoot.findViewById<EditText>(R.id.multiTitleEt)?.addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                editBean?.let {
                    it.content = editable.toString()
                    initDragView()
                }
            }
        })
    }
}
