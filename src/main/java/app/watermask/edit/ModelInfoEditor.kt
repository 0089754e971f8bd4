/*
 * Edits a model-info watermark made of height, weight and size. bindContent inflates the form.
 * attachDragView loads the saved values and adds watchers that copy the numbers into the preview
 * bean. Size is picked from a fixed list through a popup that a click listener opens and
 * debounces. canSave checks the two numeric fields and only then copies all three values into the
 * saved bean, which is cast from the constructor argument when the editor is created.
 */
package app.watermask.edit

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.EditText
import android.widget.TextView
import app.util.CommonUtils
import com.norsalor.camera.R
import com.norsalor.camera.watermask.bean.BaseWaterBean
import com.norsalor.camera.watermask.bean.WaterModelInfoBean
import com.norsalor.camera.watermask.pops.PopSelSize

class ModelInfoEditor(context: Context, baseWaterBean: BaseWaterBean) :
    BaseWaterEditPopup(context, baseWaterBean) {

    lateinit var bindRoot: View
        private set


    override fun bindContent(emptyEditCons: ViewGroup) {
        bindRoot = LayoutInflater.from(context).inflate(R.layout.pop_edit_model_info, null)
        emptyEditCons.addView(bindRoot, ViewGroup.LayoutParams(-1, -2))
    }

    /**
     * The cast runs during construction, so any bean that is not a WaterModelInfoBean throws
     * ClassCastException before the popup is built.
     */
    val waterModelInfoBean: WaterModelInfoBean = baseWaterBean as WaterModelInfoBean
    var sourceModelInfoBean: WaterModelInfoBean? = null
        private set
    /**
     * The only choices the size picker offers, in this order.
     */
    val sizes: List<String> = listOf("XS", "S", "M", "L", "XL", "XXL", "XXXL")

    override fun bindClicks() {
        super.bindClicks()
        // bindRoot must already exist here because it is lateinit; this relies on bindContent
        // having run before bindClicks.
        bindRoot.findViewById<TextView>(R.id.sizeEt).setOnClickListener(
            SizeClickListener(
                bindRoot.findViewById(R.id.sizeEt), 800L, this
            )
        )
    }


    // Opens the size picker; repeated clicks within the interval are ignored unless the view is Checkable
    class SizeClickListener(
        private val view: View,
        private val interval: Long,
        private val editor: ModelInfoEditor
    ) : View.OnClickListener {

        /**
         * Debounce example with an interval of 800: a first click at 1000 ms opens the picker and
         * records 1000. A click at 1500 ms is ignored because 500 is not more than 800. A click at
         * 1900 ms opens it again. The time is recorded only when the picker actually opens.
         */
        override fun onClick(v: View?) {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - view.lastClickTime > interval || view is Checkable) {
                view.lastClickTime = currentTimeMillis

                PopSelSize(
                    editor.context,
                    object : PopSelSize.OnSizeSelectedListener {
                        @SuppressLint("SetTextI18n")
                        override fun onSelected2(size: String) {
                            // Updates only the label and the preview bean. The saved bean gets the
                            // size later, from this label, in canSave.
                            editor.bindRoot.findViewById<TextView>(R.id.sizeEt).text = size
                            editor.sourceModelInfoBean?.size = size
                            editor.initDragView()
                        }
                    },
                    editor.bindRoot.findViewById<TextView>(R.id.sizeEt).text.toString().trim(),
                    editor.sizes
                ).show()
            }
        }
    }


    /**
     * An empty height or weight logs a message and returns false without writing anything. Text
     * that does not parse as an Int, such as "99999999999", throws NumberFormatException from
     * toInt or parseInt, and nothing is caught here. The size is copied from the label as it
     * stands.
     */
    override fun canSave(): Boolean {
        if (bindRoot.findViewById<EditText>(R.id.heightEt).text.toString().isEmpty()) {
            CommonUtils.logMessage("请输入身高")
            return false
        } else if (bindRoot.findViewById<EditText>(R.id.weightEt).text.toString().isEmpty()) {
            CommonUtils.logMessage("请输入体重")
            return false
        }
        waterModelInfoBean.height = bindRoot.findViewById<EditText>(R.id.heightEt).text.toString().toInt()
        waterModelInfoBean.weight = Integer.parseInt(bindRoot.findViewById<EditText>(R.id.weightEt).text.toString())
        waterModelInfoBean.size = bindRoot.findViewById<TextView>(R.id.sizeEt).text.toString()
        return true
    }


    @SuppressLint("SetTextI18n")
    override fun attachDragView() {
        super.attachDragView()
        // The preview bean comes from markBean. Unlike the saved bean, it may be null, and the
        // watchers then only redraw.
        sourceModelInfoBean = markBean as WaterModelInfoBean
        bindRoot.findViewById<EditText>(R.id.heightEt)
            .setText(waterModelInfoBean.height.toString())
        // The cursor is placed at the end of the height text, for example at 3 for "170". Weight
        // gets no selection, so its cursor stays where setText leaves it.
        bindRoot.findViewById<EditText>(R.id.heightEt)
            .setSelection(waterModelInfoBean.height.toString().length)
        bindRoot.findViewById<EditText>(R.id.weightEt)
            .setText(waterModelInfoBean.weight.toString())
        bindRoot.findViewById<TextView>(R.id.sizeEt)
            .text = waterModelInfoBean.size.toString()

        bindRoot.findViewById<EditText>(R.id.heightEt).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // When the field is cleared, the preview falls back to the saved height. For example,
            // deleting "170" keeps the preview at 170 instead of 0. Text that is not a valid Int
            // throws here.
            override fun afterTextChanged(s: Editable?) {
                val s = s.toString()
                sourceModelInfoBean?.height = if (s.isNotEmpty()) s.toInt() else waterModelInfoBean.height
                initDragView()
            }

        })

        bindRoot.findViewById<EditText>(R.id.weightEt).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Same rule as height: an empty field shows the saved weight in the preview, and any
            // other text must parse as an Int.
            override fun afterTextChanged(s: Editable?) {
                val s = s.toString()
                sourceModelInfoBean?.weight = if (s.isNotEmpty()) s.toInt() else waterModelInfoBean.weight
                initDragView()
            }

        })
    }
}
