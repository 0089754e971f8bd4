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
import com.norsalor.camera.watermask.bean.WaterThreeLineBean

/**
 * Edits title, des and des2. textBean holds the saved values, and displayBean holds the live
 * preview values.
 */
class ThreeLineEditor(mContext: Context, baseWaterBean: BaseWaterBean) :
    BaseWaterEditPopup(mContext, baseWaterBean) {

    private lateinit var rootView: View

    //实际上的数据用于绑定
    private lateinit var textBean: WaterThreeLineBean

    //显示在水印上的数据
    private var displayBean: WaterThreeLineBean? = null

    override fun bindContent(emptyEditCons: ViewGroup) {
        // With a null parent the XML root's layout params are ignored, so explicit
        // MATCH_PARENT/WRAP_CONTENT params go to addView.
        rootView = LayoutInflater.from(context).inflate(R.layout.pop_edit_three_line, null)
        emptyEditCons.addView(
            rootView,
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
    }

    override fun canSave(): Boolean {
        //假设他有内容
        var canSave = true
        val titleET = rootView.findViewById<EditText>(R.id.edt_title).text.toString()
        val desET = rootView.findViewById<EditText>(R.id.edt_des1).text.toString()
        val des2ET = rootView.findViewById<EditText>(R.id.edt_des2).text.toString()

        // All three fields must be non-empty. If any is empty, none is written, so textBean is
        // never left partly updated.
        if (titleET.isNotEmpty() && desET.isNotEmpty() && des2ET.isNotEmpty()) {
            textBean.title = titleET
            textBean.des = desET
            textBean.des2 = des2ET
        } else {
            Toast.makeText(context, "内容不能为空！", Toast.LENGTH_SHORT).show()
            canSave = false
        }
        return canSave
    }

    /**
     * Needs rootView from bindContent. canSave must not run before this, since reading the
     * lateinit textBean would throw.
     */
    override fun attachDragView() {
        super.attachDragView()
        textBean = baseBean as WaterThreeLineBean
        displayBean = markBean as WaterThreeLineBean

        // All three fields are filled before any watcher is added, so loading saved text does not
        // call initDragView three times.
        rootView.findViewById<EditText>(R.id.edt_title).setText(textBean.title)
        rootView.findViewById<EditText>(R.id.edt_des1).setText(textBean.des)
        rootView.findViewById<EditText>(R.id.edt_des2).setText(textBean.des2)
        // Only the title gets its cursor moved to the end. The other two fields keep their default
        // position.
        rootView.findViewById<EditText>(R.id.edt_title)
            .setSelection(textBean.title.length)
        rootView.findViewById<EditText>(R.id.edt_title)
            .addTextChangedListener(
                object : TextWatcher {
                    // Each watcher writes only its own field to displayBean and redraws the
                    // preview. Empty text is previewed even though saving would be refused.
                    override fun afterTextChanged(s: Editable?) {
                        displayBean?.let {
                            it.title = s.toString()
                            initDragView()
                        }
                    }

                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {

                    }

                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {

                    }
                }
            )
        rootView.findViewById<EditText>(R.id.edt_des1)
            .addTextChangedListener(
                object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        displayBean?.let {
                            it.des = s.toString()
                            initDragView()
                        }
                    }

                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {

                    }

                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {

                    }
                }
            )
        rootView.findViewById<EditText>(R.id.edt_des2)
            .addTextChangedListener(
                object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        displayBean?.let {
                            it.des2 = s.toString()
                            initDragView()
                        }
                    }

                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {

                    }

                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {

                    }
                }
            )

    }

}
