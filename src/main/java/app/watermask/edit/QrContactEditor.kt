/*
 * Edits a QR-code contact watermark inside a base edit popup. The form is inflated into the
 * supplied container, and the bound bean's QR image, two contact labels and two contact values are
 * loaded into it. User changes are pushed back both to that bean and to the preview drag view.
 * Labels come from a picker listing WatermarkRegistry label names, values are mirrored on every
 * text change, and a picked photo's path replaces the QR image. bindContent must run before the
 * other overrides because they all read the lateinit form root, and canSave copies the form into
 * the constructor bean only after validating it.
 */
package app.watermask.edit

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.TextView
import android.widget.Toast
import com.norsalor.camera.R
import com.norsalor.camera.watermask.bean.BaseWaterBean
import com.norsalor.camera.watermask.bean.WaterQrContactBean
import com.norsalor.camera.watermask.pops.PopSelSize
import com.norsalor.camera.watermask.view.WmBrandShowDV
import com.bumptech.glide.Glide
import app.asset.WatermarkRegistry
import kotlinx.android.synthetic.main.pop_edit_brand_show.view.*
import java.io.File

class QrContactEditor(
    mContext: Context,
    baseWaterBean: BaseWaterBean
) : BaseWaterEditPopup(mContext, baseWaterBean) {
    private lateinit var editRootView:View
    /**
     * Cast once at construction, so a bean of another type throws ClassCastException here.
     */
    private var contactBean: WaterQrContactBean = baseWaterBean as WaterQrContactBean

    override fun bindContent(emptyEditCons: ViewGroup) {
        editRootView = LayoutInflater.from(context).inflate(R.layout.pop_edit_brand_show, null)
        emptyEditCons.addView(editRootView,ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    /**
     * Rejects the save with a toast when any label or value is empty, for example a blank second
     * value. Otherwise it writes all four strings plus the current qrPath into contactBean and
     * returns true.
     */
    override fun canSave(): Boolean {
        val type1Title = editRootView.typeTV1.text.toString()
        val type2Title = editRootView.typeTV2.text.toString()
        val type1Info = editRootView.typeEt1.text.toString()
        val type2Info = editRootView.typeEt2.text.toString()
        if (type1Title.isEmpty() || type2Title.isEmpty() || type1Info.isEmpty() || type2Info.isEmpty()) {
            Toast.makeText(context, "请填全内容", Toast.LENGTH_SHORT).show()
            return false
        }
        contactBean.type1Title = type1Title
        contactBean.type2Title = type2Title
        contactBean.type1Info = type1Info
        contactBean.type2Info = type2Info
        contactBean.qrPath = qrPath
        return true
    }

    private var boundBean:WaterQrContactBean? = null
    /**
     * Editor-side copy of the QR image path, seeded from the bound bean and replaced by a picked
     * photo; canSave persists whatever it holds.
     */
    private var qrPath:String? = null
    private var brandView: WmBrandShowDV? = null
    override fun attachDragView() {
        super.attachDragView()
        // This cast throws if markBean is not a WaterQrContactBean, while a drag view of another
        // type just leaves brandView null.
        boundBean = markBean as WaterQrContactBean
        brandView = dragView as? WmBrandShowDV
        dragView?.setBackground(context.resources.getDrawable(R.drawable.wm_drawable_stroke_green_solid_white))
        boundBean?.apply {
            // Inside apply, qrPath resolves to the bean's path, and the error drawable is shown
            // when it cannot be loaded.
            Glide.with(context).load(qrPath).error(R.drawable.ic_loading_square).into(editRootView.qrBigIV)
            editRootView.typeTV1.text = type1Title
            editRootView.typeEt1.setText(type1Info)
            // Places the cursor after the restored first value.
            editRootView.typeEt1.setSelection(type1Info.length)
            editRootView.typeTV2.text = type2Title
            editRootView.typeEt2.setText(type2Info)
            // Keeps the existing image path so that saving without picking a new photo does not
            // clear it.
            this@QrContactEditor.qrPath = this.qrPath
        }
    }

    /**
     * Choices for both label pickers, replaced by the registry's label names in init.
     */
    private var selTypes: List<String> = ArrayList()
    override fun bindClicks() {
        super.bindClicks()
        // 选择二维码图片
        val qrBigIV = editRootView.qrBigIV
        qrBigIV.setOnClickListener {
            // 800ms 内的重复点击不响应（Checkable 控件除外）
            val currentTimeMillis = System.currentTimeMillis()
            // A click counts only if more than 800 ms have passed since the last accepted one.
            // With the last at 1000 ms, a click at 1500 is ignored and one at 1900 opens the photo
            // picker.
            if (currentTimeMillis - qrBigIV.lastClickTime > 800L || qrBigIV is Checkable) {
                qrBigIV.lastClickTime = currentTimeMillis
                selPhoto()
            }
        }

        // 选择 联系方式1
        val typeTV1 = editRootView.typeTV1
        typeTV1.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - typeTV1.lastClickTime > 800L || typeTV1 is Checkable) {
                typeTV1.lastClickTime = currentTimeMillis
                // The picker is preselected with the label saved in contactBean, not the one
                // currently shown in the form.
                PopSelSize(context, object : PopSelSize.OnSizeSelectedListener{
                    override fun onSelected2(selContent: String) {
                        editRootView.typeTV1.text = selContent
                        boundBean?.apply {
                            type1Title = selContent
                        }
                        initDragView()
                    }
                },contactBean.type1Title,selTypes, "选择联系方式").show()
            }
        }
        // 选择 联系方式2
        val typeTV2 = editRootView.typeTV2
        typeTV2.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - typeTV2.lastClickTime > 800L || typeTV2 is Checkable) {
                typeTV2.lastClickTime = currentTimeMillis
                PopSelSize(context, object : PopSelSize.OnSizeSelectedListener{
                    override fun onSelected2(selContent: String) {
                        editRootView.typeTV2.text = selContent
                        boundBean?.apply {
                            type2Title = selContent
                        }
                        initDragView()
                    }
                },contactBean.type2Title,selTypes, "选择联系方式").show()
            }
        }
        editRootView.typeEt1.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            // Each edit is written to the bound bean and straight into the preview's type1TV,
            // without calling initDragView.
            override fun afterTextChanged(p0: Editable?) {
                boundBean?.apply {
                    type1Info = p0.toString()
                    dragView?.let { it.findViewById<TextView>(R.id.type1TV).text = type1Info }
                }
            }
        })
        editRootView.typeEt2.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun afterTextChanged(p0: Editable?) {
                boundBean?.apply {
                    type2Info = p0.toString()
                    dragView?.let { it.findViewById<TextView>(R.id.type2TV).text = type2Info }
                }
            }
        })
    }

    override fun onPhotoPicked(srcFile: File?, picSrc: Int) {
        qrPath = srcFile?.path
        // Requires context to be an Activity, otherwise the cast throws.
        Glide.with(context as Activity).load(qrPath).error(R.drawable.ic_loading_square).into(editRootView.qrBigIV)
        boundBean?.apply {
            // Assigns the bean's own qrPath before initDragView, so the bound bean carries the new
            // image ahead of any save.
            qrPath = this@QrContactEditor.qrPath
        }
        initDragView()
    }

    /**
     * Runs after the selTypes initializer above, so this assignment is the list the pickers
     * receive.
     */
    init {
        selTypes = WatermarkRegistry.labelNames
    }
}
