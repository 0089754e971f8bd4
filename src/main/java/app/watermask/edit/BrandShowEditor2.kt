/*
 * Runs an edit popup for a watermark with two entries, each a title picked from a list plus typed
 * info text. bindContent inflates the form into the container it is given, and editImageRoot is
 * lateinit, so it has to run before attachDragView, bindClicks or canSave touch the form.
 * attachDragView fills the form from the mark bean, and bindClicks wires pickers and text watchers
 * that write each change into that bean and call initDragView for a live preview. canSave copies
 * the four values into the original bean only when none is empty.
 */
package app.watermask.edit

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import app.util.DisplayUtils
import app.asset.WatermarkRegistry
import com.norsalor.camera.R
import com.norsalor.camera.watermask.bean.BaseWaterBean
import com.norsalor.camera.watermask.bean.WaterBrandShowBean
import com.norsalor.camera.watermask.pops.PopSelSize
import com.norsalor.camera.watermask.view.WmBrandShowDV

class BrandShowEditor2(
    mContext: Context, baseWaterBean: BaseWaterBean
) :
    BaseWaterEditPopup(mContext, baseWaterBean) {

    /**
     * The bean passed to the constructor. It is written only by canSave, after all four values
     * pass, and its titles seed each picker's current choice.
     */
    private var brandBean: WaterBrandShowBean
    private lateinit var editImageRoot: View
    /**
     * Working copy taken from markBean in attachDragView. Pickers and watchers write into it and
     * then redraw the preview, so until attachDragView runs their updates do nothing.
     */
    private var editBean: WaterBrandShowBean? = null
    /**
     * Options that both title pickers offer, taken from WatermarkRegistry.labelNames.
     */
    private var selTypes: MutableList<String> = mutableListOf()
    private var brandView: WmBrandShowDV? = null

    init {
        brandBean = baseWaterBean as WaterBrandShowBean
        selTypes = WatermarkRegistry.labelNames
    }

    override fun bindContent(emptyEditCons: ViewGroup) {
        editImageRoot = LayoutInflater.from(context).inflate(R.layout.pop_edit_two_line_text, null)
        emptyEditCons.addView(
            editImageRoot, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
    }

    /**
     * Every value must be non-empty before any is stored. For example, with both titles and the
     * first info set but typeEt2 empty, it returns false, shows a toast and leaves brandBean
     * unchanged.
     */
    override fun canSave(): Boolean {
        val text1 = editImageRoot.findViewById<TextView>(R.id.typeTV1).text.toString()
        val text2 = editImageRoot.findViewById<TextView>(R.id.typeTV2).text.toString()
        val typeDes1 = editImageRoot.findViewById<EditText>(R.id.typeEt1).text.toString()
        val typeDes2 = editImageRoot.findViewById<EditText>(R.id.typeEt2).text.toString()
        if (text1.isNotEmpty() && text2.isNotEmpty() && typeDes1.isNotEmpty() && typeDes2.isNotEmpty()) {
            brandBean.type1Title = text1
            brandBean.type2Title = text2
            brandBean.type1Info = typeDes1
            brandBean.type2Info = typeDes2
        } else {
            Toast.makeText(context, "请填全内容", Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    override fun attachDragView() {
        super.attachDragView()
        editBean = markBean as WaterBrandShowBean
        if (dragView is WmBrandShowDV) {
            brandView = dragView as WmBrandShowDV
        }
        // Frames the preview while editing, with padding of 12 scaled by
        // DisplayUtils.scaleByDensity on each side. Both calls are skipped when dragView is null.
        dragView?.background = context.resources.getDrawable(R.drawable.wm_show_sel)
        val padding = DisplayUtils.scaleByDensity(12)
        dragView?.setPadding(padding, padding, padding, padding)
        // The form is filled from the working copy, not brandBean. Only the first info field gets
        // its cursor moved to the end.
        editBean?.let {
            editImageRoot.findViewById<TextView>(R.id.typeTV1).text = it.type1Title
            editImageRoot.findViewById<EditText>(R.id.typeEt1).setText(it.type1Info)
            editImageRoot.findViewById<EditText>(R.id.typeEt1).setSelection(it.type1Info.length)
            editImageRoot.findViewById<TextView>(R.id.typeTV2).text = it.type2Title
            editImageRoot.findViewById<EditText>(R.id.typeEt2).setText(it.type2Info)
        }
    }

    override fun bindClicks() {
        super.bindClicks()
        val typeTV1 = editImageRoot.findViewById<TextView>(R.id.typeTV1)
        // 800 is the debounce interval in milliseconds for the picker.
        typeTV1.setOnClickListener(Type1ClickListener(typeTV1, 800, editImageRoot, this@BrandShowEditor2))

        val typeTV2 = editImageRoot.findViewById<TextView>(R.id.typeTV2)
        typeTV2.setOnClickListener(Type2ClickListener(typeTV2, 800, editImageRoot, this@BrandShowEditor2))

        // Each edit of an info field goes into editBean and redraws the preview at once, while
        // brandBean waits for canSave.
        editImageRoot.findViewById<EditText>(R.id.typeEt1).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                editBean?.apply {
                    type1Info = editable.toString()
                    initDragView()
                }
            }
        })

        editImageRoot.findViewById<EditText>(R.id.typeEt2).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                editBean?.apply {
                    type2Info = editable.toString()
                    initDragView()
                }
            }
        })
    }

    /**
     * Opens the picker for the first title, ignoring quick repeat taps on the same view.
     */
    internal class Type1ClickListener(
        val mView: View,
        val mInterval: Long,
        private val editImageRoot: View,
        private val editor: BrandShowEditor2
    ) :
        View.OnClickListener {

        override fun onClick(view: View?) {
            val now = System.currentTimeMillis()
            // Ignore repeated clicks within mInterval ms
            if (now - mView.lastClickTime > mInterval
                || mView is Checkable
            ) {
                // Only accepted clicks update the stamp, so ignored taps don't push the window
                // forward.
                mView.lastClickTime = now
                val mtv = mView as TextView
                // The picker marks brandBean's saved title as selected. The callback updates the
                // label, the working copy and the preview, but not brandBean.
                PopSelSize(editor.context, object : PopSelSize.OnSizeSelectedListener {
                    override fun onSelected2(selContent: String) {
                        editImageRoot.findViewById<TextView>(R.id.typeTV1).text = selContent
                        editor.editBean?.type1Title = selContent
                        editor.initDragView()
                    }
                }, editor.brandBean.type1Title, editor.selTypes, "选择联系方式").show()
            }
        }
    }

    /**
     * Works like Type1ClickListener, but for the second title label and type2Title.
     */
    internal class Type2ClickListener(
        val mView: View,
        val mInterval: Long,
        private val editImageRoot: View,
        private val editor: BrandShowEditor2
    ) :
        View.OnClickListener {

        override fun onClick(view: View?) {
            val now = System.currentTimeMillis()
            // Ignore repeated clicks within mInterval ms
            if (now - mView.lastClickTime > mInterval
                || mView is Checkable
            ) {
                mView.lastClickTime = now
                val mtv = mView as TextView
                PopSelSize(editor.context, object : PopSelSize.OnSizeSelectedListener {
                    override fun onSelected2(selContent: String) {
                        editImageRoot.findViewById<TextView>(R.id.typeTV2).text = selContent
                        editor.editBean?.type2Title = selContent
                        editor.initDragView()
                    }
                }, editor.brandBean.type2Title, editor.selTypes, "选择联系方式").show()
            }
        }
    }
}
