/*
 * Shows a bottom sheet that lets the user share a material's pictures and text to several targets,
 * save the pictures, or copy the text. The JSON passed to the constructor is parsed into bean in
 * onCreate. The share, save and copy handlers then read bean.pics and bean.text, so none of them
 * may run before onCreate. The longer actions show a loading dialog and download on GlobalScope.
 * They then return to the UI thread through the hosting activity to report the result and close
 * the sheet. The companion show method is the entry point: it records an open event and builds the
 * popup.
 */
package com.norsalor.camera.home

import com.ralnevia.base.kotlin_ext.lastClickTime
import com.ralnevia.base.kotlin_ext.runOnMainThread
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.home.ShareFailureRunnable
import app.net.api.ApiManager
import app.util.CommonUtils
import app.util.LoadingDialogManager
import app.util.TrackingState
import com.norsalor.camera.R
import com.norsalor.camera.base.BaseActivity
import com.norsalor.camera.douyinapi.DouYinEntryActivity
import com.norsalor.camera.net.bean.HomePYQExtBean
import com.google.gson.Gson
import com.lxj.xpopup.core.BottomPopupView
import com.umeng.socialize.bean.SHARE_MEDIA
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnCancelListener
import com.lxj.xpopup.interfaces.OnConfirmListener
import java.io.File
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * extJson must parse into HomePYQExtBean. type and templateId are used only as parameters of the
 * tracking events.
 */
class HomeShareDialog(
    context: Context,
    private val extJson: String,
    private val type: String,
    private val templateId: String
) : BottomPopupView(context) {

    /**
     * Assigned in onCreate. Reading it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var bean: HomePYQExtBean

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_home_share
    }

    override fun onCreate() {
        super.onCreate()
        val gson = Gson()
        bean = gson.fromJson(extJson, HomePYQExtBean::class.java)
        // With more than one picture the icon gets the alternate background. The click below
        // shares only when there is exactly one picture; any other count, including zero, just
        // logs a message.
        if (bean.pics.size > 1) {
            findViewById<ImageView>(R.id.iv_share_pyq).setBackgroundResource(R.drawable.ic_share_pyq2)
        }

        findViewById<LinearLayout>(R.id.ll_share_pyq).setThrottledClickListener(800L) {
            if (bean.pics.size == 1) {
                TrackingState.trackEvent(context, "mMaterial_share_click",
                    mapOf("type" to type, "template_id" to templateId, "msg" to "分享朋友圈"))
                LoadingDialogManager.showLoading(context, "素材准备中...")
                // The cast assumes the popup was built with a BaseActivity context. Any other
                // context throws ClassCastException here.
                val activity = context as BaseActivity
                // The download runs in a GlobalScope coroutine off the main thread. The share call
                // and dismiss are posted back with runOnUiThread because they touch the UI.
                GlobalScope.launch {
                    val bitmap = ApiManager.downloadBitmap(bean.pics.first())
                    if (bitmap == null) {
                        activity.runOnUiThread(ShareFailureRunnable)
                    } else {
                        activity.runOnUiThread {
                            CommonUtils.shareImageToWeChat(SHARE_MEDIA.WEIXIN_CIRCLE, bitmap)
                            copyToClipboard(bean.text, "，请手动粘贴到朋友圈")
                            LoadingDialogManager.dismissLoading()
                            dismiss()
                        }
                    }
                }
            } else {
                CommonUtils.logMessage("暂不支持分享多图到朋友圈")
            }
        }

        findViewById<LinearLayout>(R.id.ll_share_friend).setThrottledClickListener(800L) {
            // If storage permission is missing, ensureStoragePermission shows its dialog and this
            // click does nothing more.
            if (ensureStoragePermission()) {
                TrackingState.trackEvent(context, "mMaterial_share_click",
                    mapOf("type" to type, "template_id" to templateId, "msg" to "分享朋友"))
                multiShare(1)
            }
        }

        findViewById<LinearLayout>(R.id.ll_share_douyin).setThrottledClickListener(800L) {
            if (ensureStoragePermission()) {
                TrackingState.trackEvent(context, "mMaterial_share_click",
                    mapOf("type" to type, "template_id" to templateId, "msg" to "分享抖音"))
                multiShare(2)
            }
        }

        findViewById<LinearLayout>(R.id.ll_share_save).setThrottledClickListener(800L) {
            if (ensureStoragePermission()) {
                TrackingState.trackEvent(context, "mMaterial_share_click",
                    mapOf("type" to type, "template_id" to templateId, "msg" to "保存图片"))
                downloadPics()
            }
        }

        findViewById<LinearLayout>(R.id.ll_share_copy).setThrottledClickListener(800L) {
            TrackingState.trackEvent(context, "mMaterial_share_click",
                mapOf("type" to type, "template_id" to templateId, "msg" to "复制文案"))
            copyToClipboard(bean.text)
            dismiss()
        }

        findViewById<ImageView>(R.id.iv_dismiss).setThrottledClickListener(800L) {
            dismiss()
        }

        findViewById<TextView>(R.id.tv_dismiss).setThrottledClickListener(800L) {
            dismiss()
        }
    }

    // Ignores a click that comes within [time] ms of the previous one on the same view
    private inline fun <T : View> T.setThrottledClickListener(time: Long, crossinline block: (T) -> Unit) {
        setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // Checkable views always pass the check, so toggles are never throttled. Example with
            // time 800 and the last click at 10000: a click at 10500 gives 500 and is ignored, and
            // lastClickTime stays 10000. A click at 10900 gives 900 and runs the block.
            if (currentTimeMillis - this.lastClickTime > time || this is Checkable) {
                this.lastClickTime = currentTimeMillis
                block(this)
            }
        }
    }

    /**
     * shareType 1 shares the downloaded files through shareMultipleImagesToWeChat, and 2 through
     * shareImagesToDouyin. Any other value only downloads the files.
     */
    private fun multiShare(shareType: Int) {
        LoadingDialogManager.showLoading(context, "素材准备中...")
        val activity = context as BaseActivity
        GlobalScope.launch {
            val imagePaths = ArrayList<String>()
            for (url in bean.pics) {
                // downloadToFile reports failure with an empty path. The files already fetched are
                // then deleted so that no partial set is left behind, and the coroutine ends.
                val path = ApiManager.downloadToFile(url, false)
                if (path.isEmpty()) {
                    deleteFiles(imagePaths)
                    activity.runOnUiThread(ShareNetworkErrorRunnable)
                    return@launch
                }
                imagePaths.add(path)
            }
            when (shareType) {
                1 -> {
                    // On a false return the downloaded files are removed and ShareFailedRunnable
                    // reports the failure and closes the loading dialog.
                    if (!CommonUtils.shareMultipleImagesToWeChat(context, imagePaths, 3311)) {
                        deleteFiles(imagePaths)
                        activity.runOnUiThread(ShareFailedRunnable)
                    } else {
                        activity.runOnUiThread {
                            copyToClipboard(bean.text, "，转发给好友时请粘贴")
                            dismiss()
                        }
                    }
                }
                2 -> {
                    activity.runOnUiThread {
                        copyToClipboard(bean.text, "，发布作品时请粘贴")
                        // After the text is copied, the share is posted 300 ms later on the
                        // sheet's own view. setShareFilePaths gives DouYinEntryActivity the same
                        // path list.
                        findViewById<LinearLayout>(R.id.ll_share_douyin).postDelayed({
                            CommonUtils.shareImagesToDouyin(activity, imagePaths)
                            DouYinEntryActivity.setShareFilePaths(imagePaths)
                            LoadingDialogManager.dismissLoading()
                            dismiss()
                        }, 300)
                    }
                }
            }
        }
    }

    private fun downloadPics() {
        LoadingDialogManager.showLoading(context, "下载中...")
        val urls = bean.pics
        GlobalScope.launch {
            // ok turns false at the first picture that fails to download. Pictures saved before it
            // stay saved, and later ones are not tried. With an empty pics list ok stays true and
            // the success message is shown.
            var ok = true
            for (url in urls) {
                val bitmap = ApiManager.downloadBitmap(url)
                if (bitmap == null) {
                    ok = false
                    break
                }
                CommonUtils.saveBitmap(bitmap)
            }
            // The result is reported on the main thread, and the loading dialog is closed in both
            // outcomes.
            runOnMainThread {
                if (ok) {
                    CommonUtils.logMessage("图片已保存至本地")
                    dismiss()
                } else {
                    CommonUtils.logMessage("保存失败")
                }
                LoadingDialogManager.dismissLoading()
            }
        }
    }

    /**
     * message is appended to the success text. Any exception from the clipboard service is caught
     * and logged as a message instead of propagating.
     */
    private fun copyToClipboard(text: String, message: String = "") {
        try {
            val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("朋友圈文案", text)
            cm.setPrimaryClip(clip)
            CommonUtils.logMessage("文案已复制$message")
        } catch (e: Exception) {
            e.printStackTrace()
            CommonUtils.logMessage("复制失败：${e.message}")
        }
    }

    private fun ensureStoragePermission(): Boolean {
        // Only WRITE_EXTERNAL_STORAGE is checked. When it is missing, a confirm dialog is shown
        // and false returns at once, without waiting for the user's choice, so the action needs
        // another tap after the permission is granted.
        return if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            true
        } else {
            XPopup.Builder(context).dismissOnTouchOutside(false)
                .asConfirm("权限申请", "需要允许我拍衣的【存储权限】，这样才能保存图片噢～",
                    "取消", "去设置", object : OnConfirmListener {
                        // Opening settings needs an Activity. With any other context a message is
                        // logged instead.
                        override fun onConfirm() {
                            (context as? Activity)?.let { CommonUtils.startSettingsAction(it) } ?: CommonUtils.logMessage("去设置页失败，请手动去设置权限")
                        }
                    }, PermissionCancelListener, false
                ).show()
            false
        }
    }

    /**
     * File.delete returns false rather than throwing for a missing file, and that result is
     * ignored.
     */
    private fun deleteFiles(paths: List<String>) {
        paths.forEach { File(it).delete() }
    }

    /**
     * The listener and runnables below are stateless objects, so a single instance serves every
     * dialog.
     */
    private object PermissionCancelListener : OnCancelListener {
        override fun onCancel() {
            CommonUtils.logMessage("未授予权限，无法保存图片")
        }
    }

    private object ShareNetworkErrorRunnable : Runnable {
        override fun run() {
            CommonUtils.logMessage("分享失败，请检查网络连接状态")
            LoadingDialogManager.dismissLoading()
        }
    }

    private object ShareFailedRunnable : Runnable {
        override fun run() {
            CommonUtils.logMessage("分享失败")
            LoadingDialogManager.dismissLoading()
        }
    }

    companion object {
        fun show(context: Context, extJson: String, type: String, templateId: String) {
            TrackingState.trackEvent(context, "mMaterial_share_click",
                mapOf("type" to type, "template_id" to templateId, "msg" to "打开"))
            // isDestroyOnDismiss(true) destroys the popup once it is dismissed. Each call
            // therefore builds a new HomeShareDialog, which parses extJson again in onCreate.
            XPopup.Builder(context).enableDrag(false).isDestroyOnDismiss(true).moveUpToKeyboard(false)
                .asCustom(HomeShareDialog(context, extJson, type, templateId)).show()
        }
    }
}
