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
import com.norsalor.camera.watermask.bean.WaterTextLogoBean

/**
 * 文字带logo 编辑（WmTextLogoDV）
 */
class TextLogoEditPop(mContext: Context, baseWaterBean: BaseWaterBean) :
    BaseWaterEditPopup(mContext, baseWaterBean) {

    private lateinit var rootView: View
    //实际上的数据用于绑定
    private lateinit var textBean: WaterTextLogoBean
    //显示在水印上的数据
    private var displayBean: WaterTextLogoBean? = null

    override fun bindContent(emptyEditCons: ViewGroup) {
        rootView = LayoutInflater.from(context).inflate(R.layout.pop_edit_text_logo, null)
        emptyEditCons.addView(rootView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    override fun canSave(): Boolean {
        val etText = rootView.findViewById<EditText>(R.id.infoEt).text.toString()
        if (etText.isEmpty()) {
            Toast.makeText(context, "请输入内容", Toast.LENGTH_SHORT).show()
            return false
        }
        textBean.info = etText
        return true
    }

    override fun attachDragView() {
        super.attachDragView()
        textBean = baseBean as WaterTextLogoBean
        displayBean = markBean as WaterTextLogoBean

        val infoEt = rootView.findViewById<EditText>(R.id.infoEt)
        infoEt.setText(textBean.info)
        infoEt.setSelection(textBean.info.length)
        infoEt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                displayBean?.let {
                    it.info = s.toString()
                    initDragView()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }
}
