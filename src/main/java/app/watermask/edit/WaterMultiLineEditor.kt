/*
 * Edits a title-and-description watermark in a popup. bindContent inflates the form into the
 * container. attachDragView loads baseBean's text into the two fields and adds watchers that write
 * every edit into markBean, calling initDragView each time. canSave checks both fields before
 * copying them into baseBean, so baseBean changes only through it. bindContent must run before the
 * other two, and attachDragView before canSave, because rootView and currentBean are lateinit.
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
import com.norsalor.camera.watermask.bean.WaterMultiLineBean
import kotlinx.android.synthetic.main.pop_edit_multi_line.view.*

class WaterMultiLineEditor(mContext: Context, baseWaterBean: BaseWaterBean) :
    BaseWaterEditPopup(mContext, baseWaterBean) {


    private lateinit var rootView: View
    // Public to read, private to write; null until attachDragView assigns it from markBean.
    var tempBean: WaterMultiLineBean? = null
        private set
    private lateinit var currentBean: WaterMultiLineBean

    override fun bindContent(emptyEditCons: ViewGroup) {
        rootView = LayoutInflater.from(context).inflate(R.layout.pop_edit_multi_line, null)
        emptyEditCons.addView(rootView, ViewGroup.LayoutParams(-1, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    // An empty title or description shows a short toast and returns false, leaving currentBean
    // untouched; only when both are present are they copied in. The fields are looked up by id
    // here, the same views the synthetic accessors reach.
    override fun canSave(): Boolean {
        val multiTitleEt = rootView.findViewById<EditText>(R.id.multiTitleEt)
        val title = multiTitleEt.text.toString()
        val multiInfoEt = rootView.findViewById<EditText>(R.id.multiInfoEt)
        val info = multiInfoEt.text.toString()

        if (title.isEmpty()) {
            Toast.makeText(context, "请输入标题", Toast.LENGTH_SHORT).show()
            return false
        }
        if (info.isEmpty()) {
            Toast.makeText(context, "请输入描述", Toast.LENGTH_SHORT).show()
            return false
        }
        currentBean.title = title
        currentBean.content = info
        return true
    }


    override fun attachDragView() {
        super.attachDragView()
        rootView.apply {
            currentBean = baseBean as WaterMultiLineBean
            tempBean = markBean as WaterMultiLineBean

            // Input limits depend on the watermark's layout type
            when (tempBean?.type) {
                1 -> {
                    multiTitleEt.setSingleLine(true)
                    multiInfoEt.setSingleLine(true)
                    multiInfoEt.filters = arrayOf(InputFilter.LengthFilter(20))
                }
                2, 3 -> {
                    multiInfoEt.filters = arrayOf(InputFilter.LengthFilter(36))
                }
                4 -> {
                    multiInfoEt.filters = arrayOf(InputFilter.LengthFilter(30))
                }
            }


            // The 20-character title cap applies to every type. It is set before setText, so an
            // over-long stored title is cut to 20 when loaded.
            multiTitleEt.filters = arrayOf(InputFilter.LengthFilter(20))
            multiTitleEt.setText(currentBean.title)
            multiTitleEt.setSelection(multiTitleEt.text.length)

            // Both fields are filled before the watchers are added, so loading the stored text
            // neither writes into tempBean nor triggers initDragView.
            multiInfoEt.setText(currentBean.content)


            multiInfoEt?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

                // Each edit goes into tempBean only and is followed by initDragView; currentBean
                // is written only by a successful canSave.
                override fun afterTextChanged(p0: Editable?) {
                    tempBean?.let {
                        it.content = p0.toString()
                        initDragView()
                    }
                }
            })
            multiTitleEt?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

                override fun afterTextChanged(p0: Editable?) {
                    tempBean?.let {
                        it.title = p0.toString()
                        initDragView()
                    }
                }
            })
        }
    }

}
