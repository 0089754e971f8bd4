/*
 * Edits the price text of a price watermark in a 300dp-tall popup. Here tempBean is the
 * constructor's bean, cast at construction, and currentBean is markBean. The watcher writes each
 * non-empty edit into currentBean and calls initDragView. canSave rejects an empty field, then
 * writes the text into tempBean. bindContent must run before attachDragView and canSave, because
 * rootView is lateinit.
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
import com.norsalor.camera.watermask.bean.WaterPriceBean
import app.util.DisplayUtils
import kotlinx.android.synthetic.main.pop_edit_price.view.*

class WaterPriceEditor(mContext: Context, baseWaterBean: BaseWaterBean) : BaseWaterEditPopup(mContext,baseWaterBean) {

    private  lateinit var rootView: View
    // The cast runs when the editor is built, so a bean of any other type throws
    // ClassCastException in the constructor.
    private  var tempBean: WaterPriceBean = baseWaterBean as WaterPriceBean
    var currentBean : WaterPriceBean? = null
        private set
    override fun bindContent(emptyEditCons: ViewGroup) {
        rootView = LayoutInflater.from(context).inflate(R.layout.pop_edit_price,null)
        emptyEditCons.addView(rootView, ViewGroup.LayoutParams(-1,DisplayUtils.dpToPx(300f)))
    }

    override fun canSave(): Boolean {
        val priceEt = rootView.findViewById<EditText>(R.id.priceEt)
        val trim = priceEt.text.toString()
        // An empty field shows a toast and returns false, leaving tempBean's price as it was.
        if (trim.isEmpty()) {
            Toast.makeText(context, "输入无效", Toast.LENGTH_SHORT).show()
            return false
        }
        tempBean.price = trim
        return true
    }

    override fun attachDragView() {
        super.attachDragView()
        rootView.apply {

            currentBean = markBean as WaterPriceBean

            // The 4-character filter is set only after the text is loaded and the cursor placed,
            // so a longer stored price is shown in full and only later edits are capped.
            priceEt.setText(tempBean.price)
            priceEt.setSelection(tempBean.price.length)
            priceEt.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(4)))
            priceEt.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

                override fun afterTextChanged(p0: Editable?) {
                    val trim = p0.toString()
                    // Clearing the field leaves currentBean holding its last non-empty price and
                    // skips initDragView.
                    if (trim.isNotEmpty()) {
                        currentBean?.let {
                            it.price = trim
                            initDragView()
                        }
                    }
                }
            })
        }
    }


}
