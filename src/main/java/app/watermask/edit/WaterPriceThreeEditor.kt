/*
 * Edits a three-line price watermark. Three text fields are filled from a working bean, and each
 * edit writes its field back into that bean and redraws the preview through initDragView. canSave
 * copies the three strings into the saved bean only when none is empty. bindContent must run
 * before attachDragView, which reads its views from bindRoot.
 */
package app.watermask.edit

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import app.util.CommonUtils
import com.norsalor.camera.R
import com.norsalor.camera.watermask.bean.BaseWaterBean
import com.norsalor.camera.watermask.bean.WaterPriceThreeBean

/**
 * Both beans come from the base popup and are cast to WaterPriceThreeBean, so any other bean type
 * throws ClassCastException in attachDragView.
 */
class WaterPriceThreeEditor(mContext: Context, baseWaterBean: BaseWaterBean) :
    BaseWaterEditPopup(mContext, baseWaterBean) {

    //临时变量，操作后检测在赋值给真实变量
    private lateinit var tempWaterBean: WaterPriceThreeBean
    /**
     * Receives the edited text, and only in canSave after all three fields pass the empty check.
     */
    private lateinit var cuurBean: WaterPriceThreeBean


    /**
     * Every field lookup goes through this root, so it must be set before attachDragView or
     * canSave runs.
     */
    private lateinit var bindRoot: View


    override fun bindContent(emptyEditCons: ViewGroup) {
        // price-three edit layout
        bindRoot = LayoutInflater.from(context)
            .inflate(2131493106, emptyEditCons)
    }

    override fun attachDragView() {
        super.attachDragView()
        tempWaterBean = markBean as WaterPriceThreeBean
        cuurBean = baseBean as WaterPriceThreeBean


        // Field widths depend on type: type 1 gives each field 5 ems, type 2 gives 4, 12 and 6,
        // and any other type keeps the layout's widths.
        if (tempWaterBean.type == 1) {
            bindRoot.findViewById<EditText>(R.id.edt1).maxEms = 5
            bindRoot.findViewById<EditText>(R.id.edt2).maxEms = 5
            bindRoot.findViewById<EditText>(R.id.edt3).maxEms = 5
        } else if (tempWaterBean.type == 2) {
            bindRoot.findViewById<EditText>(R.id.edt1).maxEms = 4
            bindRoot.findViewById<EditText>(R.id.edt2).maxEms = 12
            bindRoot.findViewById<EditText>(R.id.edt3).maxEms = 6
        }

        bindRoot.findViewById<EditText>(R.id.edt1).setText(tempWaterBean.top)
        // Puts the cursor after the existing top text; a top of "Sale" places it at index 4.
        bindRoot.findViewById<EditText>(R.id.edt1).setSelection(tempWaterBean.top.length)
        bindRoot.findViewById<EditText>(R.id.edt2).setText(tempWaterBean.center)
        bindRoot.findViewById<EditText>(R.id.edt3).setText(tempWaterBean.bottom)

        // Listeners are added after setText, so filling the fields fires none of them.
        bindRoot.findViewById<EditText>(R.id.edt1).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(editable: Editable?) {
                tempWaterBean.top =
                    bindRoot.findViewById<EditText>(R.id.edt1).text.toString()
                // Redraws the preview from the updated temp bean.
                initDragView()
            }
        })
        bindRoot.findViewById<EditText>(R.id.edt2).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(editable: Editable?) {
                tempWaterBean.center =
                    bindRoot.findViewById<EditText>(R.id.edt2).text.toString()
                initDragView()
            }
        })
        bindRoot.findViewById<EditText>(R.id.edt3).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(editable: Editable?) {
                tempWaterBean.bottom =
                    bindRoot.findViewById<EditText>(R.id.edt3).text.toString()
                initDragView()
            }
        })

    }

    /**
     * Checks top, center, then bottom, and stops at the first empty field, logging a message and
     * leaving cuurBean unchanged.
     */
    override fun canSave(): Boolean {
        if (bindRoot.findViewById<EditText>(R.id.edt1).text.toString().isEmpty()) {
            CommonUtils.logMessage("请输入标题")
            return false
        }
        if (bindRoot.findViewById<EditText>(R.id.edt2).text.toString().isEmpty()) {
            CommonUtils.logMessage("请输入描述")
            return false
        }
        if (bindRoot.findViewById<EditText>(R.id.edt3).text.toString().isEmpty()) {
            CommonUtils.logMessage("请输入价格")
            return false
        }

        // Copies from the temp bean, which the watchers keep equal to the field text.
        cuurBean.top = tempWaterBean.top
        cuurBean.center = tempWaterBean.center
        cuurBean.bottom = tempWaterBean.bottom

        return true

    }
}
