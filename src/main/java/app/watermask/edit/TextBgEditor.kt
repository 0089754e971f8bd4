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
import com.norsalor.camera.watermask.bean.WaterTextBgBean

class TextBgEditor(mContext: Context, baseWaterBean: BaseWaterBean) :
    BaseWaterEditPopup(mContext, baseWaterBean) {

    private lateinit var rootView:View
    //实际上的数据用于绑定
    private lateinit var textBean:WaterTextBgBean
    //显示在水印上的数据
    private var displayBean:WaterTextBgBean? = null


    override fun bindContent(emptyEditCons: ViewGroup) {
        rootView = LayoutInflater.from(context).inflate(R.layout.pop_edit_text_bg,null)
        emptyEditCons.addView(rootView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    /**
     * Empty input shows a toast and returns false without touching textBean. Whitespace-only text
     * still passes isNotEmpty.
     */
    override fun canSave(): Boolean {
        //假设他有内容
        var canSave=true
        val etText =rootView.findViewById<EditText>(R.id.inputEt).text.toString()
        if (etText.isNotEmpty()){
            textBean.content = etText
        }else{
            Toast.makeText(context, "请输入卖点", Toast.LENGTH_SHORT).show()
            canSave= false
        }
        return canSave
    }

    override fun attachDragView() {
        super.attachDragView()
        // Both casts throw ClassCastException if the beans are not WaterTextBgBean.
        textBean = baseBean as WaterTextBgBean
        displayBean = markBean as WaterTextBgBean

        // Filled before the listener below is added, so loading the saved text does not trigger
        // initDragView.
        rootView.findViewById<EditText>(R.id.inputEt).setText(textBean.content)
        rootView.findViewById<EditText>(R.id.inputEt).setSelection(textBean.content.length)
        rootView.findViewById<EditText>(R.id.inputEt).addTextChangedListener(
            object :TextWatcher{
                // Every edit, including an empty one, goes only to displayBean. textBean changes
                // only in canSave.
                override fun afterTextChanged(s: Editable?) {
                    displayBean?.let {
                        it.content = s.toString()
                        initDragView()
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }
            }
        )

    }

}
