/*
 * Edits a VIP logo watermark in a popup: the user picks a template from a horizontal list and
 * fills in up to two text fields, each change going into a working bean and redrawing the drag
 * view. bindContent inflates the layout, attachDragView takes the working bean from markBean and
 * fills the inputs, and bindClicks wires the list and text watchers. Because bindRoot, adapter and
 * tempWaterBean are lateinit and set in that order, calling these out of order throws. Saving
 * copies the working bean onto the original only for VIP users, and dismissal follows the same VIP
 * split.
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
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.settings.CameraSettings
import app.settings.UserManager
import app.settings.WaterManager
import app.util.CommonUtils
import app.util.DisplayUtils
import com.norsalor.camera.R
import com.norsalor.camera.main.UseVIPHintDialog
import com.norsalor.camera.view.CenterLayoutManager
import com.norsalor.camera.watermask.bean.BaseWaterBean
import com.norsalor.camera.watermask.bean.WaterVipLogoBean
import com.norsalor.camera.watermask.rv.VipLogoAdapter

class VipLogoEditPanel(mContext: Context, baseWaterBean: BaseWaterBean) :
    BaseWaterEditPopup(mContext, baseWaterBean) {
    private lateinit var adapter: VipLogoAdapter
    /**
     * Working copy taken from markBean in attachDragView; every edit lands here until canSave
     * copies it over.
     */
    private lateinit var tempWaterBean: WaterVipLogoBean
    /**
     * The bean handed to the constructor; it is written only in canSave, and only for VIP users.
     */
    private lateinit var originalWaterBean: WaterVipLogoBean
    /**
     * Set in bindContent; every view lookup in this class goes through it.
     */
    private lateinit var bindRoot: View

    init {
        // The cast throws ClassCastException if a bean of another type is passed.
        originalWaterBean = baseWaterBean as WaterVipLogoBean
    }

    override fun bindContent(emptyEditCons: ViewGroup) {
        // Inflated with a null parent, so the XML root's layout params are dropped; addView below
        // supplies full width and a height of 360 scaled by density.
        bindRoot = LayoutInflater.from(context).inflate(R.layout.pop_edit_vip_logo, null)
        emptyEditCons.addView(bindRoot, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            DisplayUtils.scaleByDensity(360)))
    }

    override fun canSave(): Boolean {
        // A non-empty result blocks saving: it is put into the log message and false is returned.
        val hasText = tempWaterBean.hasText()
        if (hasText.isNotEmpty()){
            CommonUtils.logMessage("请输入$hasText")
            return false
        }
        // Once the text check passes, true is returned for VIP and non-VIP alike, so both paths
        // close the edit.
        if (UserManager.isVip()){
            CameraSettings.setShowLogo(true)
            // Fields are copied one by one, so the original object keeps its identity; textConfig1
            // and textConfig2 are assigned by reference, so afterwards both beans share the same
            // config objects.
            originalWaterBean.index = tempWaterBean.index
            originalWaterBean.type = tempWaterBean.type
            originalWaterBean.imgTop = tempWaterBean.imgTop
            originalWaterBean.thumb = tempWaterBean.thumb
            originalWaterBean.marginBottom = tempWaterBean.marginBottom
            originalWaterBean.textConfig1 = tempWaterBean.textConfig1
            originalWaterBean.textConfig2 = tempWaterBean.textConfig2
            WaterManager.saveVipLogo(originalWaterBean)
        }else{
            // Non-VIP users get the preview removed and are asked to upgrade
            listener.clearCuurView()
            UseVIPHintDialog.showLogoVipHint(context)
        }

        return true
    }

    override fun attachDragView() {
        super.attachDragView()
        // Must follow the super call, which runs before markBean is read and cast into the working
        // bean.
        tempWaterBean = markBean as WaterVipLogoBean

        adapter = VipLogoAdapter()
        bindRoot.findViewById<RecyclerView>(R.id.rv).apply {
            layoutManager = CenterLayoutManager(this@VipLogoEditPanel.context, RecyclerView.HORIZONTAL, false)
            adapter = this@VipLogoEditPanel.adapter
        }

        // run executes only when textConfig1 is non-null; otherwise ll_1 keeps the layout's
        // default visibility, unlike ll_2 below.
        tempWaterBean.textConfig1?.run {
            bindRoot.findViewById<LinearLayout>(R.id.ll_1).visibility = View.VISIBLE
            bindRoot.findViewById<TextView>(R.id.tv_1).text = editName
            bindRoot.findViewById<EditText>(R.id.edt_1).hint = "${editName}最多$maxLength" + "个字"
            bindRoot.findViewById<EditText>(R.id.edt_1).setText(content)
            // No text watchers are attached yet at this point, so these setText calls do not
            // trigger initDragView.
            bindRoot.findViewById<EditText>(R.id.edt_1).setSelection(content.length)
            bindRoot.findViewById<EditText>(R.id.edt_1).filters = arrayOf<InputFilter>(
                InputFilter.LengthFilter(maxLength)
            )
        }

        if (tempWaterBean.textConfig2 != null) {
            tempWaterBean.textConfig2?.run {
                bindRoot.findViewById<LinearLayout>(R.id.ll_2).visibility = View.VISIBLE

                bindRoot.findViewById<TextView>(R.id.tv_2).text = editName
                bindRoot.findViewById<EditText>(R.id.edt_2).hint = "${editName}最多$maxLength" + "个字"
                bindRoot.findViewById<EditText>(R.id.edt_2).setText(content)
                bindRoot.findViewById<EditText>(R.id.edt_2).setSelection(content.length)
                bindRoot.findViewById<EditText>(R.id.edt_2).filters = arrayOf<InputFilter>(
                    InputFilter.LengthFilter(maxLength)
                )
            }
        } else {
            bindRoot.findViewById<LinearLayout>(R.id.ll_2).visibility = View.INVISIBLE
        }

        // The bean's index doubles as the adapter position, so the saved template is highlighted
        // and scrolled into view.
        adapter.selectedPosition = tempWaterBean.index
        adapter.notifyItemChanged(adapter.selectedPosition)
        bindRoot.findViewById<RecyclerView>(R.id.rv)
            .layoutManager?.smoothScrollToPosition(
                bindRoot.findViewById<RecyclerView>(
                    R.id.rv
                ), RecyclerView.State(),adapter.selectedPosition)
    }

    override fun bindClicks() {
        super.bindClicks()
        // Order matters: the position is marked, the template is copied into the working bean, the
        // drag view is rebuilt, then the whole list is rebound to move the highlight.
        adapter.setOnItemClickListener { _, _, position ->
            adapter.selectedPosition = position
            applyBean(adapter.data[position])
            initDragView()
            adapter.notifyDataSetChanged()

            var layoutManager = bindRoot.findViewById<RecyclerView>(R.id.rv).layoutManager as CenterLayoutManager
            layoutManager.smoothScrollToPosition(
                bindRoot.findViewById<RecyclerView>(
                    R.id.rv
                ), RecyclerView.State(),position)
        }

        bindRoot.findViewById<EditText>(R.id.edt_1).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                // The whole field text is written back on every change, so typing two characters
                // rebuilds the drag view twice; if textConfig1 is null the text is not stored.
                tempWaterBean.textConfig1?.content =
                    bindRoot.findViewById<EditText>(R.id.edt_1).text.toString()

                initDragView()
            }
        })

        bindRoot.findViewById<EditText>(R.id.edt_2).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                tempWaterBean.textConfig2?.content =
                    bindRoot.findViewById<EditText>(R.id.edt_2).text.toString()

                initDragView()
            }
        })
        // Sets the popup's header text.
        setEditText("VIP专享免费定制店铺logo")
    }

    // Copies the chosen template into the working bean and refreshes the text inputs
    private fun applyBean(bean: WaterVipLogoBean) {
        // The current configs record their last-used content before being replaced; below, a
        // non-empty getLastUseContent() on each new copy replaces its default content.
        tempWaterBean.textConfig1?.saveLastUse()
        tempWaterBean.textConfig2?.saveLastUse()
        tempWaterBean.type = bean.type
        tempWaterBean.imgTop = bean.imgTop
        // Deep copies keep typing from altering the adapter's template beans.
        tempWaterBean.textConfig1 = bean.textConfig1?.deepCopy()
        tempWaterBean.textConfig2 = bean.textConfig2?.deepCopy()
        tempWaterBean.thumb = bean.thumb
        tempWaterBean.index = bean.index
        tempWaterBean.marginBottom = bean.marginBottom

        tempWaterBean.textConfig1?.let {
            if (it.getLastUseContent().isNotEmpty()){
                it.content = it.getLastUseContent()
            }
            bindRoot.findViewById<LinearLayout>(R.id.ll_1).visibility = View.VISIBLE
            bindRoot.findViewById<TextView>(R.id.tv_1).text = it.editName
            bindRoot.findViewById<EditText>(R.id.edt_1).hint = "${it.editName}最多${it.maxLength}个字"
            bindRoot.findViewById<EditText>(R.id.edt_1).filters = arrayOf<InputFilter>(
                InputFilter.LengthFilter(it.maxLength)
            )
            // The watchers from bindClicks are attached by now, so this setText fires
            // afterTextChanged, which writes content back and calls initDragView again.
            bindRoot.findViewById<EditText>(R.id.edt_1).setText(it.content)
            bindRoot.findViewById<EditText>(R.id.edt_1).setSelection(it.content.length)
        }

        if (tempWaterBean.textConfig2 != null) {
            tempWaterBean.textConfig2?.run {
                if (this.getLastUseContent().isNotEmpty()){
                    this.content = this.getLastUseContent()
                }
                bindRoot.findViewById<LinearLayout>(R.id.ll_2).visibility = View.VISIBLE

                bindRoot.findViewById<TextView>(R.id.tv_2).text = editName
                bindRoot.findViewById<EditText>(R.id.edt_2).hint = "${editName}最多$maxLength" + "个字"
                bindRoot.findViewById<EditText>(R.id.edt_2).filters = arrayOf<InputFilter>(
                    InputFilter.LengthFilter(maxLength)
                )
                bindRoot.findViewById<EditText>(R.id.edt_2).setText(content)
                bindRoot.findViewById<EditText>(R.id.edt_2).setSelection(content.length)
            }
        } else {
            // INVISIBLE keeps ll_2's space in the layout, so the panel height does not change
            // between one- and two-field templates.
            bindRoot.findViewById<LinearLayout>(R.id.ll_2).visibility = View.INVISIBLE
        }
    }

    override fun onClearEdit() {
        // Clearing the edit switches the logo off in settings.
        CameraSettings.setShowLogo(false)
    }

    override fun dismissPopup(isFromUser: Boolean) {
        // For non-VIP users the preview is cleared rather than kept; either way the base dismissal
        // runs afterwards.
        if (!UserManager.isVip())
            listener.clearCuurView()
        else
            listener.onDismiss()
        super.dismissPopup(isFromUser)
    }
}
