/*
 * Builds a QR-code watermark inside an edit popup. An image picked through Matisse is decoded with
 * zxing into text, or cropped and then decoded again; a second pick supplies a head image, and a
 * horizontal list sets the style type. All edits go to tempWaterBean (the popup's markBean), and
 * each change is followed by initDragView. canSave copies the result into the constructor's bean
 * and stores it as JSON for the last-used card. bindContent, attachDragView and bindClicks must
 * run in that order, since each reads lateinit fields the previous one sets.
 */
package app.watermask.edit

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.app.Activity
import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.settings.AppConfigStore
import app.util.BitmapUtils
import app.util.CommonUtils
import app.util.DisplayUtils
import app.watermask.crop.CropPhotoTask
import com.bumptech.glide.Glide
import com.norsalor.camera.App
import com.norsalor.camera.R
import com.norsalor.camera.view.CenterLayoutManager
import com.norsalor.camera.watermask.bean.BaseWaterBean
import com.norsalor.camera.watermask.bean.WaterQrCodeBean
import com.norsalor.camera.watermask.photo.CropImageView
import com.norsalor.camera.watermask.rv.QrCodeAdapter
import com.norsalor.camera.watermask.rv.QrCodeBean
import com.google.gson.Gson
import com.king.zxing.util.CodeUtils
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import com.zhihu.matisse.internal.entity.CaptureStrategy
import com.zhihu.matisse.listener.OnSelectedListener
import java.io.File

class QrCodeEditor constructor(mContext: Context, baseWaterBean: BaseWaterBean) :
    BaseWaterEditPopup(mContext, baseWaterBean) {

    /**
     * type 0 means the pick is a QR code and 1 a head image, as the click listeners pass them. For
     * type 0 the picked file is decoded at once. If no code is found, the image is cropped and
     * onPhotoPicked decodes the cropped result, so a code filling only part of a photo can still
     * be read.
     */
    override fun selPhoto(type: Int) {
        Matisse.from(context as Activity)
            .choose(MimeType.ofImage(), false)
            .restrictOrientation(1)
            .capture(true)
            .captureStrategy(
                CaptureStrategy(
                    true,
                    App.appContext.packageName + "",
                    ""
                )
            )
            .gridExpectedSize(DisplayUtils.scaleByDensity(120))
            .thumbnailScale(0.85f)
            .setOnSelectedListener(OnSelectedListener { path, _ ->
                if (type == 0) {
                    val scanContent =
                        CodeUtils.parseQRCode(CommonUtils.uriToFile(path).path)
                    if (scanContent.isNullOrEmpty()) {
                        CommonUtils.logMessage("")
                        cropImage(type, path)
                    } else {
                        CommonUtils.logMessage("二维码识别成功")
                        // A direct decode skips cropping and leaves the same state a successful
                        // cropped decode does: the content is set and the select icon is hidden.
                        tempWaterBean.content = scanContent
                        setSelectIconVisible(false)
                        initDragView()
                    }
                } else {
                    // Head images are always cropped before use.
                    cropImage(type, path)
                }
            })
            .imageEngine(GlideEngine())
            .showSingleMediaType(true)
            .forResult(15)
    }

    /**
     * INVISIBLE rather than GONE keeps the icons' space, so the rest of the layout does not shift
     * when they hide.
     */
    private fun setSelectIconVisible(isVisible: Boolean) {
        if (isVisible) {
            bindRoot.findViewById<ImageView>(R.id.iv_select_bg).visibility = View.VISIBLE
            bindRoot.findViewById<ImageView>(R.id.iv_select_icon).visibility = View.VISIBLE
        } else {
            bindRoot.findViewById<ImageView>(R.id.iv_select_bg).visibility =
                View.INVISIBLE
            bindRoot.findViewById<ImageView>(R.id.iv_select_icon).visibility =
                View.INVISIBLE
        }
    }

    /**
     * The cropped file reaches onPhotoPicked with the same type; a null file or a failed save
     * leaves tempWaterBean unchanged.
     */
    private fun cropImage(type: Int, path: Uri) {
        CropPhotoTask(context as Activity).setSource(path)
            .setCallback(object : CropImageView.CropCallback {
                override fun onSaveSuccess(croppedFile: File?) {
                    (croppedFile)?.let {
                        onPhotoPicked(croppedFile, type)
                    }
                }

                override fun onSaveFailure(error: File?) {

                }
            }).execute()
    }

    /**
     * Set in bindContent; every view lookup in this class goes through it.
     */
    lateinit var bindRoot: View

    /**
     * 添加内容布局
     */
    override fun bindContent(emptyEditCons: ViewGroup) {
        // The content area gets a fixed height of 330, scaled by display density.
        bindRoot = LayoutInflater.from(context).inflate(R.layout.pop_edit_qr_code, null)
        emptyEditCons.addView(
            bindRoot,
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtils.scaleByDensity(330)
            )
        )
    }

    /**
     * Refuses to save while no QR content is set. Otherwise it commits content, head image and
     * type to originalWaterBean and stores tempWaterBean as JSON. Because the JSON is written only
     * after this check, the stored content is non-empty when attachDragView reads it back with !!.
     */
    override fun canSave(): Boolean {
        if (tempWaterBean.content.isNullOrEmpty()) {
            CommonUtils.logMessage("还未上传二维码噢！");
            return false
        }
        originalWaterBean.content = tempWaterBean.content
        originalWaterBean.headImgPath = tempWaterBean.headImgPath
        originalWaterBean.type = tempWaterBean.type
        AppConfigStore.setLastUseQrCode(Gson().toJson(tempWaterBean))
        return true
    }

    private lateinit var adapter: QrCodeAdapter

    /**
     * Working copy changed by every control; it is taken from markBean in attachDragView.
     */
    lateinit var tempWaterBean: WaterQrCodeBean
    /**
     * The bean passed to the constructor; only canSave writes to it, and dismissPopup reads it.
     */
    private var originalWaterBean = baseWaterBean as WaterQrCodeBean

    override fun attachDragView() {
        super.attachDragView()
        tempWaterBean = markBean as WaterQrCodeBean
        adapter = QrCodeAdapter(tempWaterBean.type)
        bindRoot.findViewById<RecyclerView>(R.id.rv).layoutManager =
            CenterLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        bindRoot.findViewById<RecyclerView>(R.id.rv).adapter = adapter

        // An empty stored string hides the whole last-use group. Otherwise the saved JSON is
        // rebuilt, its content drawn as a QR bitmap of size 300, and its head image loaded with
        // Glide.
        lastUseQRBean = AppConfigStore.getLastUseQrCode()
        if (lastUseQRBean.isEmpty()) {
            bindRoot.findViewById<Group>(R.id.group_last_use).visibility = View.GONE
        } else {
            val lastUseQrCode = Gson().fromJson(lastUseQRBean, WaterQrCodeBean::class.java)
            bindRoot.findViewById<ImageView>(R.id.iv_last_use_qr_code).setImageBitmap(
                BitmapUtils.createQrCode(
                    lastUseQrCode.content!!,
                    300
                )
            )
            Glide.with(context).load(lastUseQrCode.headImgPath)
                .into(bindRoot.findViewById<ImageView>(R.id.iv_last_use_head))
        }
        // Scrolls the style list so the adapter's selected type is in view when the popup opens.
        bindRoot.findViewById<RecyclerView>(R.id.rv).layoutManager?.smoothScrollToPosition(
            bindRoot.findViewById<RecyclerView>(R.id.rv),
            RecyclerView.State(),
            adapter.getSelectedPosition()
        )
    }

    /**
     * Holds the stored JSON as read in attachDragView; saves made later in the same popup do not
     * update it.
     */
    lateinit var lastUseQRBean: String

    override fun bindClicks() {
        super.bindClicks()

        // Single selection: every item is cleared, the tapped one is marked, and its type goes
        // into tempWaterBean before the preview and list are refreshed and the tapped item is
        // scrolled toward the centre.
        adapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.data[position] as QrCodeBean
            (adapter.data).forEach { selectBean ->
                (selectBean as QrCodeBean).isSelect = false
            }
            item.isSelect = true
            tempWaterBean.type = item.type
            initDragView()
            adapter.notifyDataSetChanged()
            (bindRoot.findViewById<RecyclerView>(R.id.rv).layoutManager as CenterLayoutManager).smoothScrollToPosition(
                bindRoot.findViewById<RecyclerView>(R.id.rv),
                RecyclerView.State(),
                position
            )
        }

        // Each listener ignores taps that come within 800 ms of the last accepted tap on the same
        // view.
        bindRoot.findViewById<ImageView>(R.id.iv_upload_qr_code)
            .setOnClickListener(object :
                UploadClickListener(
                    bindRoot.findViewById<ImageView>(R.id.iv_upload_qr_code),
                    800L
                ) {})
        bindRoot.findViewById<ImageView>(R.id.iv_add_head)
            .setOnClickListener(object :
                HeadClickListener(
                    bindRoot.findViewById<ImageView>(R.id.iv_add_head),
                    800L
                ) {})
        bindRoot.findViewById<CardView>(R.id.cv_last_use_qr_code)
            .setOnClickListener(object :
                LastUseClickListener(
                    bindRoot.findViewById<CardView>(R.id.cv_last_use_qr_code),
                    800L
                ) {})
    }

    /**
     * Throttles by the view's lastClickTime. With 800 ms, taps at 1000 and 1500 give a gap of 500,
     * so the second is dropped; a tap at 1900 gives 900 and is accepted. Checkable views skip the
     * throttle.
     */
    abstract inner class LastUseClickListener(private val targetView: View, private val intervalMillis: Long) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - targetView.lastClickTime > intervalMillis || targetView is Checkable) {
                targetView.lastClickTime = currentTimeMillis
                (targetView as CardView).let {
                    // Restores the stored content and head image but not its type, so the
                    // currently chosen style stays, and the select icon is shown again.
                    if (lastUseQRBean.isNotEmpty()) {
                        val lastUseQrCode =
                            Gson().fromJson(lastUseQRBean, WaterQrCodeBean::class.java)
                        tempWaterBean.content = lastUseQrCode.content
                        tempWaterBean.headImgPath = lastUseQrCode.headImgPath
                        initDragView()
                        setSelectIconVisible(true)
                    }
                }
            }
        }
    }

    abstract inner class UploadClickListener(private val targetView: View, private val intervalMillis: Long) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - targetView.lastClickTime > intervalMillis || targetView is Checkable) {
                targetView.lastClickTime = currentTimeMillis
                (targetView as ImageView).let {
                    selPhoto(0)
                }
            }
        }
    }

    abstract inner class HeadClickListener(private val targetView: View, private val intervalMillis: Long) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - targetView.lastClickTime > intervalMillis || targetView is Checkable) {
                targetView.lastClickTime = currentTimeMillis
                (targetView as ImageView).let {
                    selPhoto(1)
                }
            }
        }
    }

    /**
     * On confirm, a committed bean with no content makes the listener clear the current view
     * instead of dismissing normally; the base class handles the dismissal in both cases.
     */
    override fun dismissPopup(isSure: Boolean) {
        if (isSure) {
            if (originalWaterBean.content.isNullOrEmpty()) {
                listener.clearCuurView()
            } else {
                listener.onDismiss()
            }
        }
        super.dismissPopup(isSure)
    }


    /**
     * For type 0, a failed decode logs and returns before initDragView, keeping the previous
     * content. Any other type stores the path as the head image, even when it is null.
     */
    override fun onPhotoPicked(path: File?, type: Int) {
        val picPath = path?.path

        if (type == 0) {
            val content = CodeUtils.parseQRCode(picPath)
            if (content.isNullOrEmpty()) {
                CommonUtils.logMessage("未检测到二维码！");
                return
            } else {
                tempWaterBean.content = content
                setSelectIconVisible(false)
            }
        } else {
            tempWaterBean.headImgPath = picPath
        }
        initDragView()
    }
}
