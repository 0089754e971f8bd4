package app.watermask.edit

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.Toast
import com.norsalor.camera.R
import com.norsalor.camera.watermask.bean.BaseWaterBean
import com.norsalor.camera.watermask.bean.WaterSingleTextBean

/**
 * Edits one content string. textBean changes only on save, while displayBean changes on every
 * keystroke for the preview.
 */
class SingleTextEditor(mContext: Context, baseWaterBean: BaseWaterBean)
    : BaseWaterEditPopup(mContext, baseWaterBean) {

    private lateinit var rootView:View
    //实际上的数据用于绑定
    private lateinit var textBean:WaterSingleTextBean
    //显示在水印上的数据
    private var displayBean:WaterSingleTextBean? = null


    override fun bindContent(emptyEditCons: ViewGroup) {
        // Inflated with no parent, so the XML root's layout params are dropped. The next lines
        // supply the width, height and centering.
        rootView = LayoutInflater.from(context).inflate(R.layout.pop_edit_single_text,null)
        val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT)
        params.gravity=Gravity.CENTER
        emptyEditCons.addView(rootView,params)
    }

    override fun canSave(): Boolean {
        //假设他有内容
        var canSave=true
        val etText =rootView.findViewById<EditText>(R.id.detailEt).text.toString()
        if (etText.isNotEmpty()){
            textBean.content = etText
        }else{
            Toast.makeText(context, "请输入内容", Toast.LENGTH_SHORT).show()
            canSave= false
        }
        return canSave
    }

    /**
     * Must run after bindContent, since rootView is read here. Until it runs, canSave would throw
     * on the uninitialized textBean.
     */
    override fun attachDragView() {
        super.attachDragView()
        textBean = baseBean as WaterSingleTextBean
        displayBean = markBean as WaterSingleTextBean

        // The text is filled before the watcher is attached, so this initial setText does not
        // redraw the preview.
        rootView.findViewById<EditText>(R.id.detailEt).setText(textBean.content)
        rootView.findViewById<EditText>(R.id.detailEt).setSelection(textBean.content.length)
        rootView.findViewById<EditText>(R.id.detailEt)?.addTextChangedListener(
            object :TextWatcher{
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
