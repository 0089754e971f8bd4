/*
 * Edits a text watermark with a title and a detail field. Every keystroke is copied into markBean
 * and followed by initDragView, while the committed baseBean changes only in canSave, and only
 * when both fields are non-empty.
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
import com.norsalor.camera.watermask.bean.WaterSMSBean

/**
 * 短信文字水印
 */
class SmsEditor(mContext: Context, baseWaterBean: BaseWaterBean) :
    BaseWaterEditPopup(mContext, baseWaterBean) {

    private lateinit var bindRoot: View

    /**
     * 添加内容布局
     */
    override fun bindContent(emptyEditCons: ViewGroup) {
        bindRoot = LayoutInflater.from(context).inflate(R.layout.pop_edit_sms, null)
        emptyEditCons.addView(
            bindRoot,
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
    }

    /**
     * Either empty field shows a toast and blocks the save; baseBean is written only after both
     * checks pass.
     */
    override fun canSave(): Boolean {
        val newSmsTitle = bindRoot.findViewById<EditText>(R.id.smsTitleEt).text.toString()
        val newSmsInfo = bindRoot.findViewById<EditText>(R.id.smsInfoEt).text.toString()

        if (newSmsTitle.isEmpty()) {
            Toast.makeText(context, "", Toast.LENGTH_SHORT).show()
            return false
        }
        if (newSmsInfo.isEmpty()) {
            Toast.makeText(context, "", Toast.LENGTH_SHORT).show()
            return false
        }
        waterImageBean.title = newSmsTitle
        waterImageBean.detail = newSmsInfo
        return true
    }

    /**
     * waterImageBean is the committed baseBean and tempWaterBean the markBean that edits change.
     */
    private lateinit var waterImageBean: WaterSMSBean
    private lateinit var tempWaterBean: WaterSMSBean
    override fun attachDragView() {
        super.attachDragView()
        waterImageBean = baseBean as WaterSMSBean
        tempWaterBean = markBean as WaterSMSBean

        // The fields are filled from the committed bean, and the cursor is placed at the end of
        // the title.
        bindRoot.findViewById<EditText>(R.id.smsTitleEt).setText(waterImageBean.title)
        bindRoot.findViewById<EditText>(R.id.smsTitleEt)
            .setSelection(waterImageBean.title.length)
        bindRoot.findViewById<EditText>(R.id.smsInfoEt).setText(waterImageBean.detail)
        // The watchers are added after setText, so filling the fields does not fire them.
        bindRoot.findViewById<EditText>(R.id.smsInfoEt)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Each change copies the full text into the working bean and calls initDragView.
                tempWaterBean.detail = s.toString()
                initDragView()

            }
        })
        bindRoot.findViewById<EditText>(R.id.smsTitleEt)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                tempWaterBean.title = s.toString()
                initDragView()

            }
        })

    }

}
