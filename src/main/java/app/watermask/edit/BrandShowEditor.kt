/*
 * Edits a brand-show watermark: two contact-type titles picked from a list, two typed values and a
 * QR image. attachDragView takes editingBean from markBean, styles the drag view and fills the
 * form from it. After that, each keystroke, title pick or photo pick writes into editingBean and
 * calls initDragView. brandShowBean, the bean passed to the constructor, is written only by
 * canSave, and only when all four fields have text. editRoot is created in bindContent and must
 * exist before the other overrides run.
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
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import android.widget.Checkable
import app.util.DisplayUtils
import app.asset.WatermarkRegistry
import com.norsalor.camera.R
import com.norsalor.camera.watermask.bean.BaseWaterBean
import com.norsalor.camera.watermask.bean.WaterBrandShowBean
import com.norsalor.camera.watermask.pops.PopSelSize
import com.norsalor.camera.watermask.view.WmBrandShowDV
import com.bumptech.glide.Glide
import java.io.File

class BrandShowEditor(mContext: Context, baseWaterBean: BaseWaterBean) : BaseWaterEditPopup(mContext, baseWaterBean) {


    lateinit var editRoot: View


    /**
     * The cast throws ClassCastException for any other BaseWaterBean subtype.
     */
    var brandShowBean =  baseWaterBean as WaterBrandShowBean
    /**
     * Null until attachDragView copies editingBean's path or a photo is picked; canSave stores it
     * as is, so a QR image is not required to save.
     */
    var qrPath:String? = null
    /**
     * Null until attachDragView runs; while it is null, the text watchers and title pickers make
     * no bean change.
     */
    var editingBean: WaterBrandShowBean? = null
    /**
     * Set only when dragView is a WmBrandShowDV; otherwise it stays null.
     */
    var brandShowView: WmBrandShowDV? = null

    var selTypes = mutableListOf<String>()
    init {
        // The list created above is replaced by WatermarkRegistry.labelNames, and this is the list
        // both title pickers show.
        selTypes =  WatermarkRegistry.labelNames


    }

    override fun bindContent(contentContainer: ViewGroup) {
        editRoot  = LayoutInflater.from(context).inflate(R.layout.lay_pop_edit_brand_show,null)
        contentContainer.addView(editRoot,ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT))
    }



    override fun onPhotoPicked(file: File?, position: Int) {
        qrPath = file?.path
        // If loading fails, the drawable passed to error is shown instead.
        Glide.with((context as Activity)).load(qrPath).error(2131231141).into(editRoot.findViewById<ImageView>(R.id.qrBigIV))

        editingBean?.qrPath = qrPath
        initDragView()
    }

    /**
     * Values are checked untrimmed, so a field holding only spaces passes. If any of the four is
     * empty, nothing is copied and a toast is shown; qrPath is copied even when null.
     */
    override fun canSave(): Boolean {
        val type1Title = editRoot.findViewById<TextView>(R.id.typeTV1).text.toString()
        val type2Title =  editRoot.findViewById<TextView>(R.id.typeTV2).text.toString()
        val type1Info = editRoot.findViewById<EditText>(R.id.typeEt1).text.toString()
        val type2Info = editRoot.findViewById<EditText>(R.id.typeEt2).text.toString()
        if(type1Title.isNotEmpty() && type2Title.isNotEmpty() && type1Info.isNotEmpty() && type2Info.isNotEmpty() ){
            with(brandShowBean){
                this.type1Title = type1Title
                this.type2Title = type2Title
                this.type1Info = type1Info
                this.type2Info = type2Info
                this.qrPath = this@BrandShowEditor.qrPath
            }
            return true
        }else{
            Toast.makeText(context,"请填全内容",Toast.LENGTH_SHORT).show()
            return false
        }

    }

    override fun attachDragView() {
        super.attachDragView()
        editingBean = markBean as WaterBrandShowBean
        if(dragView is WmBrandShowDV){
            brandShowView = dragView as WmBrandShowDV
        }
        dragView?.background = context.resources.getDrawable(R.drawable.bg_stroke_ff9f51_gradient_trans_half)
        // The same scaled value from scaleByDensity(12) pads all four sides of the drag view.
        val padding = DisplayUtils.scaleByDensity(12)
        dragView?.setPadding(padding,padding,padding,padding)

        // Copies the bean into the form. qrPath takes the bean's path, so a later save keeps the
        // existing image unless a new one is picked.
        editingBean?.let { bean ->
            with(editRoot) {
                Glide.with(this@BrandShowEditor.context).load(bean.qrPath).error(2131231141).into(findViewById<ImageView>(R.id.qrBigIV))
                findViewById<TextView>(R.id.typeTV1).text = bean.type1Title
                findViewById<EditText>(R.id.typeEt1).setText(bean.type1Info)
                // Puts the cursor after the loaded value of the first field.
                findViewById<EditText>(R.id.typeEt1).setSelection(bean.type1Info.length)
                findViewById<TextView>(R.id.typeTV2).text = bean.type2Title
                findViewById<EditText>(R.id.typeEt2).setText(bean.type2Info)
                qrPath = bean.qrPath
            }
        }

    }

    override fun bindClicks() {
        super.bindClicks()
        with(editRoot) {
            findViewById<ImageView>(R.id.qrBigIV).apply { setOnClickListener(QrClickListener(this, 800, this@BrandShowEditor)) }
            // Each title view gets its own listener class, and both open the same chooser for a
            // different slot.
            findViewById<TextView>(R.id.typeTV1).apply { setOnClickListener(Type1ClickListener(this,800,editRoot,this@BrandShowEditor)) }
            findViewById<TextView>(R.id.typeTV2).apply { setOnClickListener(Type2ClickListener(this,800,root = editRoot,this@BrandShowEditor)) }
            findViewById<EditText>(R.id.typeEt1).addTextChangedListener( object:TextWatcher{
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                // Every change writes the whole text into editingBean and calls initDragView;
                // before attachDragView sets editingBean, the edit is ignored.
                override fun afterTextChanged(s: Editable?) {
                    editingBean?.let {
                        it.type1Info = s.toString()
                        initDragView()
                    }
                }
            } )
            findViewById<EditText>(R.id.typeEt2).addTextChangedListener( object:TextWatcher{
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    editingBean?.let {
                        it.type2Info = s.toString()
                        initDragView()
                    }
                }
            } )
        }
    }

    /**
     * Same debounce as the other listeners: a click counts only if more than interval ms have
     * passed since the last one recorded on this view, or if the view is Checkable.
     */
    class QrClickListener(private val view: View, private val interval: Long, private val editor: BrandShowEditor) : View.OnClickListener{
        override fun onClick(v:View?) {
            val current = System.currentTimeMillis()
            if (current - view.lastClickTime > interval || view is Checkable) {
                view.lastClickTime = current
                editor.selPhoto()

            }
        }
    }

    class Type1ClickListener(private val view: View, private val interval: Long, private val root:View, private val editor: BrandShowEditor) : View.OnClickListener{
        override fun onClick(v:View?) {
            val current = System.currentTimeMillis()
            if (current - view.lastClickTime > interval || view is Checkable) {
                view.lastClickTime = current
                // Passes the saved bean's type1Title, not editingBean's, along with selTypes and a
                // heading string.
                PopSelSize(editor.context, object : PopSelSize.OnSizeSelectedListener{
                    override fun onSelected2(selContent: String) {
                        // The label is updated first because canSave reads the title from typeTV1;
                        // then editingBean and the preview follow.
                        root.findViewById<TextView>(R.id.typeTV1).text = selContent
                        editor.editingBean?.type1Title = selContent
                        editor.initDragView()
                    }
                },editor.brandShowBean.type1Title,editor.selTypes,"选择联系方式").show()
            }
        }
    }

    class Type2ClickListener(private val view: View, private val interval: Long, private val root:View, private val editor: BrandShowEditor) : View.OnClickListener{
        override fun onClick(v:View?) {
            val current = System.currentTimeMillis()
            if (current - view.lastClickTime > interval || view is Checkable) {
                view.lastClickTime = current
                // Mirrors Type1ClickListener for the second slot: it reads
                // brandShowBean.type2Title and writes typeTV2 and type2Title.
                PopSelSize(editor.context, object : PopSelSize.OnSizeSelectedListener{
                    override fun onSelected2(selContent: String) {
                        root.findViewById<TextView>(R.id.typeTV2).text = selContent
                        editor.editingBean?.type2Title = selContent
                        editor.initDragView()
                    }
                },editor.brandShowBean.type2Title,editor.selTypes,"选择联系方式").show()
            }
        }
    }


}
