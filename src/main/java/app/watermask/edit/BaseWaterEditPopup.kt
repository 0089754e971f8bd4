/*
 * Base class for a bottom popup that edits one watermark bean. show2 keeps the listener, builds a
 * PopBottomEditView and shows it with XPopup. The view's first callback runs bindContent,
 * loadMarkBean, attachDragView and bindClicks in that order, and its second callback runs
 * notifyDismiss. Subclasses supply bindContent and canSave and may override the hooks onClearEdit,
 * onPhotoPicked and dismissPopup, while clear and save go back through IEditPopListener.
 * popBottomEditView and listener are lateinit, so setEditText, bindClicks and dismissPopup need
 * show2 to have run.
 */
package app.watermask.edit

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.app.Activity
import android.content.Context
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.constraintlayout.widget.ConstraintLayout
import app.asset.WatermarkRegistry
import app.util.DisplayUtils
import app.watermask.crop.CropPhotoTask
import com.norsalor.camera.App
import com.norsalor.camera.R
import com.norsalor.camera.watermask.IEditPopListener
import com.norsalor.camera.watermask.bean.BaseWaterBean
import com.norsalor.camera.watermask.photo.CropImageView
import com.norsalor.camera.watermask.pops.PopBottomEditView
import com.norsalor.camera.watermask.view.DragView
import com.lxj.xpopup.XPopup
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import com.zhihu.matisse.internal.entity.CaptureStrategy
import com.zhihu.matisse.listener.OnSelectedListener
import java.io.File

/**
 * 基础水印编辑弹框
 */
abstract class BaseWaterEditPopup(mContext: Context, baseBean: BaseWaterBean) {

    /**
     * The bean handed in at construction, which loadMarkBean copies into markBean.
     */
    protected val baseBean: BaseWaterBean
    /**
     * Null until attachDragView runs with a non-null markBean; each such run replaces it.
     */
    var dragView: DragView? = null
        get() = field
    lateinit var listener: IEditPopListener
    val context: Context
    /**
     * Filled by loadMarkBean; while it is null, attachDragView adds nothing.
     */
    var markBean: BaseWaterBean? = null
        get() = field

    // 弹出框
    private lateinit var popBottomEditView: PopBottomEditView

    init {
        context = mContext
        this.baseBean = baseBean
    }

    private val classTag: String by lazy {
        this.javaClass.canonicalName
    }

    /**
     * 具体绑定编辑相关内容
     */
    protected abstract fun bindContent(viewGroup: ViewGroup)
    /**
     * 是否可以开始保存，即检查数据
     */
    abstract fun canSave(): Boolean

    /**
     * 深拷贝
     */
    @CallSuper
    open fun loadMarkBean() {
        // Overrides must call through, because attachDragView runs right after this in show2 and
        // builds nothing while markBean is null.
        markBean = WatermarkRegistry.deepCopy(baseBean)
    }

    open fun initDragView() {
        dragView?.initView()
    }

    /**
     * 关于拖拽水印处理
     */
    @CallSuper
    open fun attachDragView() {
        markBean?.let { bean ->
            dragView = WatermarkRegistry.createDragViewFromBean(bean, context)
            dragView!!.checkoutMode(isEditing);
            dragView!!.setEnabled(false)
            val cons = popBottomEditView.findViewById<View>(R.id.markCons) as ConstraintLayout
            // Emptying markCons first means a repeated call leaves only the newest drag view in
            // it.
            cons.removeAllViews()
            cons.addView(dragView!!, 0, dragView!!.getCenterLocate(cons.id))
        }

    }

    /**
     * 关于编辑相关的点击
     */
    @CallSuper
    open fun bindClicks() {
        // 清除已有的样式
        val ivClearEdit = popBottomEditView.findViewById<View>(R.id.ivClearEdit) as ImageView
        ivClearEdit.setOnClickListener {
            // ***** 按钮不重复击处理 ***** //
            val currentClickTime = System.currentTimeMillis();
            // Taps within 800 ms of the last accepted one are dropped. With the last accepted tap
            // at 1000 ms, a tap at 1500 ms does nothing and one at 1801 ms runs. Checkable views
            // skip the check.
            if (currentClickTime - ivClearEdit.lastClickTime > 800 || ivClearEdit is Checkable) {
                ivClearEdit.lastClickTime = currentClickTime;
                // ***** 以下是具体逻辑处理 ***** //
                listener.clearCuurView();
                onClearEdit()
                popBottomEditView.dismiss()
            }
        }
        // 关闭
        val ivClose = popBottomEditView.findViewById<View>(R.id.ivClose) as ImageView
        ivClose.setOnClickListener {
            // ***** 按钮不重复击处理 ***** //
            val currentClickTime = System.currentTimeMillis();
            if (currentClickTime - ivClose.lastClickTime > 800 || ivClose is Checkable) {
                ivClose.lastClickTime = currentClickTime;
                // ***** 以下是具体逻辑处理 ***** //
                dismissPopup(true)
            }
        }

        val markCons = popBottomEditView.findViewById<View>(R.id.markCons) as ConstraintLayout
        // Tapping the preview area closes the popup the same way as the close button, with
        // dismissPopup(true).
        markCons.setOnClickListener {
            // ***** 按钮不重复击处理 ***** //
            val currentClickTime = System.currentTimeMillis();
            if (currentClickTime - markCons.lastClickTime > 800 || markCons is Checkable) {
                markCons.lastClickTime = currentClickTime;
                // ***** 以下是具体逻辑处理 ***** //
                dismissPopup(true)
            }
        }

        val editSave = popBottomEditView.findViewById<View>(R.id.editSave) as Button
        editSave.setOnClickListener {
            // ***** 按钮不重复击处理 ***** //
            val currentClickTime = System.currentTimeMillis();
            if (currentClickTime - editSave.lastClickTime > 800 || editSave is Checkable) {
                editSave.lastClickTime = currentClickTime;
                // ***** 以下是具体逻辑处理 ***** //
                //保存数据,检查数据有效性
                if (canSave()) {
                    listener.saveData()
                    dismissPopup(false)
                }
            }
        }
    }

    /**
     * 通知关闭
     */
    protected open fun notifyDismiss() {
        // Runs from the dismiss callback passed to PopBottomEditView in show2.
        listener.onDismiss()
    }

    /**
     * 关闭弹框
     */
    open fun dismissPopup(dismissWater: Boolean) {
        // The base ignores dismissWater and just closes. Close and preview taps pass true, and a
        // successful save passes false.
        popBottomEditView.dismiss()
    }

    /**
     * 选择照片回来
     */
    protected open fun onPhotoPicked(pickedFile: File?, requestCode: Int) {}

    /**
     * 准备选择照片
     */
    open fun selPhoto(requestCode: Int = 0) {
        // The context must be an Activity, or this cast throws ClassCastException. The picker
        // shows images only and allows camera capture.
        val activity = context as Activity
        // 打开图片选择器，选中后进行裁剪
        Matisse.from(activity)
            .choose(MimeType.ofImage(), false)
            .restrictOrientation(1)
            .capture(true)
            .captureStrategy(
                CaptureStrategy(
                    true,
                    App.appContext.packageName + "", ""
                )
            )
            .gridExpectedSize(DisplayUtils.scaleByDensity(120))
            .thumbnailScale(0.85f)
            .setOnSelectedListener(object : OnSelectedListener {
                // A picked image goes straight to CropPhotoTask. Only a successful crop with a
                // non-null file reaches onPhotoPicked, carrying the requestCode given to selPhoto.
                override fun onSelected(uri: Uri, original: Boolean) {
                    CropPhotoTask(activity).setSource(uri).setCallback(object : CropImageView.CropCallback {
                        override fun onSaveSuccess(cropFile: File?) {
                            if (null != cropFile) {
                                onPhotoPicked(cropFile, requestCode)
                            }
                        }

                        override fun onSaveFailure(cropFile: File?) {}
                    }).execute()
                }
            })
            .imageEngine(GlideEngine())
            .showSingleMediaType(true)
            .forResult(15)
    }

    companion object {
        /**
         * The flag lives in the companion, so one value is shared by every popup instance.
         * setEditing writes it, and attachDragView reads it through isEditing.
         */
        private var editing = false

        /**
         * 是否处于编辑状态
         */
        val isEditing: Boolean
            get() = editing

        /**
         * 设置编辑状态
         */
        fun setEditing(flag: Boolean) {
            editing = flag
        }
    }

    /**
     * 点击重新编辑
     */
    open fun onClearEdit() {}

    /**
     * 设置编辑框
     */
    fun setEditText(text: String) {
        // Needs show2 to have run, because popBottomEditView is lateinit.
        val tvEdit = popBottomEditView.findViewById<View>(R.id.tvEdit) as TextView
        tvEdit.text = text
    }

    fun show2(lis: IEditPopListener) {
        // The order in this callback matters: attachDragView needs the markBean that loadMarkBean
        // sets.
        popBottomEditView = PopBottomEditView(context, { view ->
            bindContent(view as ViewGroup)
            // 深拷贝
            loadMarkBean()
            // 显示编辑后水印
            attachDragView()
            // 点击事件
            bindClicks()
        }, {
            notifyDismiss()
        })
        // Assigned before show(); the click handlers and notifyDismiss read this lateinit field.
        listener = lis
        val builder = XPopup.Builder(context)
            .moveUpToKeyboard(true)
            .enableDrag(false)
            .isDestroyOnDismiss(true)
        builder.asCustom(popBottomEditView).show()
    }
}
