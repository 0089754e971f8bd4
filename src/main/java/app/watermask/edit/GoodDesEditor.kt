/*
 * Edits a goods title and description watermark inside the shared edit popup. bindContent inflates
 * the form, and attachDragView fills it from the saved bean and adds text watchers. Each keystroke
 * is copied into the preview bean and redrawn through initDragView. The saved bean is written only
 * when canSave accepts both fields. The order bindContent, attachDragView, canSave is required
 * because both lateinit fields are set in the first two.
 */
package app.watermask.edit

import android.annotation.SuppressLint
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
import com.norsalor.camera.watermask.bean.WaterGoodDesBean
import com.norsalor.camera.watermask.view.WmGoodDesDV

class GoodDesEditor(context: Context, baseWaterBean: BaseWaterBean) : BaseWaterEditPopup(context, baseWaterBean) {

    private lateinit var bindRoot: View
    /**
     * Inflates with a null parent, so the root's own layout params are dropped; the match-width,
     * wrap-height params (-1, -2) passed to addView take their place.
     */
    override fun bindContent(emptyEditCons: ViewGroup) {
        bindRoot = LayoutInflater.from(context).inflate(R.layout.pop_edit_good_info, null)
        emptyEditCons.addView(bindRoot, ViewGroup.LayoutParams(-1, -2))
    }

    /**
     * Redraws the preview only when the drag view is a WmGoodDesDV; with any other type the safe
     * cast yields null and nothing happens.
     */
    override fun initDragView() {
        (dragView as? WmGoodDesDV)?.refresh()
    }

    /**
     * The saved bean, which is changed only in canSave, while editedGoodDesBean is the preview
     * copy that the watchers change live.
     */
    private lateinit var waterGoodDesBean: WaterGoodDesBean
    private var editedGoodDesBean: WaterGoodDesBean? = null

    /**
     * Gives false and shows a toast if either field is empty, leaving the saved bean untouched;
     * otherwise it copies both texts into the saved bean.
     */
    override fun canSave(): Boolean {
        val goodsNameStr = bindRoot.findViewById<EditText>(R.id.goodsNameEt).text.toString()
        val goodsStr = bindRoot.findViewById<EditText>(R.id.goodsInfoEt).text.toString()
        if (goodsNameStr.isNotEmpty() && goodsStr.isNotEmpty()) {
            waterGoodDesBean.title = goodsNameStr
            waterGoodDesBean.des = goodsStr
        } else {
            Toast.makeText(context, "内容不能为空！", Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    @SuppressLint("SetTextI18n")
    override fun attachDragView() {
        super.attachDragView()
        waterGoodDesBean = baseBean as WaterGoodDesBean
        editedGoodDesBean = markBean as WaterGoodDesBean
        // Lifts the form's line and length limits. Assigning a new filters array replaces every
        // filter set in the layout, so even very long titles and descriptions are kept.
        bindRoot.findViewById<EditText>(R.id.goodsInfoEt).setMaxLines(Int.MAX_VALUE)
        bindRoot.findViewById<EditText>(R.id.goodsNameEt).setSingleLine(false)
        bindRoot.findViewById<EditText>(R.id.goodsNameEt).filters = arrayOf(InputFilter.LengthFilter(Integer.MAX_VALUE))
        bindRoot.findViewById<EditText>(R.id.goodsInfoEt).filters = arrayOf(InputFilter.LengthFilter(Integer.MAX_VALUE))

        // The text is set before the watchers are added, so filling the form does not write back
        // into the preview bean.
        bindRoot.findViewById<EditText>(R.id.goodsNameEt).setText(waterGoodDesBean.title)
        bindRoot.findViewById<EditText>(R.id.goodsInfoEt).setText(waterGoodDesBean.des)
        // Puts the cursor after the last character of the loaded title, for example at 5 for a
        // five-character title.
        bindRoot.findViewById<EditText>(R.id.goodsNameEt).setSelection(waterGoodDesBean.title.length)
        bindRoot.findViewById<EditText>(R.id.goodsInfoEt).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Does nothing if markBean was null; the edit then reaches neither the preview nor a
            // redraw.
            override fun afterTextChanged(s: Editable?) {
                editedGoodDesBean?.let {
                    it.des = s.toString()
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
                editedGoodDesBean?.let {
                    it.title = s.toString()
                    initDragView()
                }
            }

        })

    }
}
