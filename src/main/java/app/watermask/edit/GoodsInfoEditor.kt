/*
 * Edits a goods name and detail watermark in the shared edit popup. The form is built the same way
 * as the title and description editor and uses the same layout. attachDragView loads the saved
 * bean into the form and then adds watchers that copy each edit into the preview bean and call the
 * inherited initDragView. canSave writes the saved bean only when both fields are filled.
 * bindContent must run before attachDragView, and attachDragView before canSave.
 */
package app.watermask.edit

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import com.norsalor.camera.R
import com.norsalor.camera.watermask.bean.BaseWaterBean
import com.norsalor.camera.watermask.bean.WaterGoodsInfoBean

class GoodsInfoEditor(context: Context, baseWaterBean: BaseWaterBean) :
    BaseWaterEditPopup(context, baseWaterBean) {

    private lateinit var bindRoot: View

    /**
     * The null parent means the layout's root params are not applied; addView supplies match-width
     * and wrap-height instead.
     */
    override fun bindContent(emptyEditCons: ViewGroup) {
        bindRoot = LayoutInflater.from(context).inflate(R.layout.pop_edit_good_info, null)
        emptyEditCons.addView(bindRoot, ViewGroup.LayoutParams(-1, -2))
    }

    /**
     * Despite its name, this holds the saved goods-info bean taken from baseBean. Only canSave
     * changes it.
     */
    private lateinit var waterImageBean: WaterGoodsInfoBean
    /**
     * The live preview bean. Outside code can read it but cannot replace it.
     */
    var editedGoodsInfoBean: WaterGoodsInfoBean? = null
        private set

    /**
     * Both fields must be non-empty. If one is blank, a toast is shown and false is returned with
     * nothing written; otherwise the name and detail are copied.
     */
    override fun canSave(): Boolean {
        val goodsNameStr = bindRoot.findViewById<EditText>(R.id.goodsNameEt).text.toString()
        val goodsStr = bindRoot.findViewById<EditText>(R.id.goodsInfoEt).text.toString()
        if (goodsNameStr.isNotEmpty() && goodsStr.isNotEmpty()) {
            waterImageBean.goodName = goodsNameStr
            waterImageBean.detail = goodsStr
        } else {
            Toast.makeText(context, "请输入内容", Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    override fun attachDragView() {
        super.attachDragView()
        waterImageBean = baseBean as WaterGoodsInfoBean
        editedGoodsInfoBean = markBean as WaterGoodsInfoBean
        // The fields are filled before the watchers are attached, so loading them does not change
        // the preview bean.
        bindRoot.findViewById<EditText>(R.id.goodsNameEt).setText(waterImageBean.goodName)
        bindRoot.findViewById<EditText>(R.id.goodsInfoEt).setText(waterImageBean.detail)
        bindRoot.findViewById<EditText>(R.id.goodsNameEt)
            .setSelection(waterImageBean.goodName.length)
        bindRoot.findViewById<EditText>(R.id.goodsInfoEt).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Copies the whole current text, not just the change. Each keystroke therefore
            // overwrites detail completely, and clearing the field stores an empty string in the
            // preview.
            override fun afterTextChanged(s: Editable?) {
                editedGoodsInfoBean?.let {
                    it.detail = s.toString()
                    initDragView()
                }
            }

        })
        bindRoot.findViewById<EditText>(R.id.goodsNameEt).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                editedGoodsInfoBean?.let {
                    it.goodName = s.toString()
                    initDragView()
                }
            }

        })
    }
}
