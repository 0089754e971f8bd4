/*
 * Edits a big-icon watermark in a popup: an image chosen through selPhoto and a required
 * description. attachDragView fills the form from baseBean2 and takes tempBean from markBean. A
 * picked photo goes to imagePath, to both image views and to tempBean, while typed text is
 * mirrored only into the drag view's tvDesc label. Nothing reaches baseBean2 until canSave
 * succeeds, and every method reads editRoot, so bindContent must run first.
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
import android.widget.TextView
import android.widget.Toast
import android.widget.Checkable
import com.norsalor.camera.R
import com.norsalor.camera.view.CircleImageView
import com.norsalor.camera.watermask.bean.BaseWaterBean
import com.norsalor.camera.watermask.bean.WaterBigIconBean
import com.bumptech.glide.Glide
import java.io.File

class BigIconEditor(mContext: Context, baseWaterBean: BaseWaterBean) : BaseWaterEditPopup(mContext, baseWaterBean) {


    lateinit var editRoot: View

    /**
     * The cast throws ClassCastException if the popup is given any other BaseWaterBean subtype.
     */
    var baseBean2 = baseWaterBean as WaterBigIconBean
    lateinit var tempBean:WaterBigIconBean
    /**
     * Starts from the bean's path and is replaced on every pick; canSave writes it back even when
     * it is null.
     */
    var imagePath :String? = baseBean2.imagePath

    override fun bindContent(contentContainer: ViewGroup) {
        // big image edit layout
        editRoot  = LayoutInflater.from(context).inflate(2131493097,null)
        contentContainer.addView(editRoot, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT))
    }





    /**
     * The description is trimmed before the check, so three spaces count as empty: a toast is
     * shown, false is returned and baseBean2 is left untouched.
     */
    override fun canSave(): Boolean {
        val edReportContent = editRoot.findViewById<EditText>(R.id.edImageAddress)
        val desc = edReportContent.text.toString().trim()


        return if (desc.isEmpty()) {
            Toast.makeText(context,"请输入介绍",Toast.LENGTH_SHORT).show()
            false
        } else {

            baseBean2.imagePath =  imagePath
            baseBean2.desc =  desc
            true
        }

    }

    override fun attachDragView() {
        super.attachDragView()
        tempBean = markBean as WaterBigIconBean
        with(editRoot) {
            Glide.with(this@BigIconEditor.context).load(baseBean2.imagePath).error(2131231141).into(findViewById<CircleImageView>(R.id.waterBigIV))
            findViewById<EditText>(R.id.edImageAddress).setText(baseBean2.desc)
            // Puts the cursor after the loaded text; a null desc gives position 0.
            findViewById<EditText>(R.id.edImageAddress).setSelection(baseBean2.desc?.length ?: 0)

        }
    }

    override fun onPhotoPicked(file: File?, position: Int) {
        // A null file gives a null path, which is still stored and loaded.
        imagePath = file?.path
        Glide.with((context as Activity)).load(imagePath).into(editRoot.findViewById<CircleImageView>(R.id.waterBigIV))
        dragView?.apply {
            Glide.with((this@BigIconEditor.context as Activity)).load(imagePath).into(findViewById<CircleImageView>(R.id.ivImage))
        }
        // tempBean gets the new path before initDragView is called.
        tempBean.imagePath = imagePath

        initDragView()
    }


    override fun bindClicks() {
        super.bindClicks()
        with(editRoot) {
            findViewById<CircleImageView>(R.id.waterBigIV).apply { setOnClickListener(BigIconClickListener(this, 800, this@BigIconEditor)) }
            findViewById<EditText>(R.id.edImageAddress).addTextChangedListener( object: TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    // Only the preview label follows typing; the bean's desc changes only in
                    // canSave.
                    dragView?.findViewById<TextView>(R.id.tvDesc)?.text = s.toString()
                }
            } )
        }
    }



    /**
     * Debounces clicks per view: with interval 800, a click at 1500 after one recorded at 1000 is
     * dropped because 500 is not over 800, while a click at 1900 opens the picker. A Checkable
     * view lets every click through.
     */
    class BigIconClickListener(private val view: View, private val interval: Long, private val editor: BigIconEditor) : View.OnClickListener{
        override fun onClick(v:View?) {
            val current = System.currentTimeMillis()
            if (current - view.lastClickTime > interval || view is Checkable) {
                view.lastClickTime = current
                editor.selPhoto()
            }
        }
    }


}
