/*
 * Static helpers for screens: sharing images and mini-program cards through the WeChat and Douyin
 * SDKs, saving, deleting and media-scanning files, checking for updates, opening system settings,
 * and small lookups such as version name, date and Android ID. Most helpers read App.appContext,
 * so the application object must be set up before any of them run. Each WeChat share sets
 * WXEntryActivity.sharePending to true right before App.wxApi.sendReq, so the entry activity can
 * tell that a share is in flight. Several helpers wrap their work in a LoadingDialogManager
 * show/dismiss pair, and some cast their Context to Activity, so callers must pass an Activity
 * there.
 */
package app.util

import com.ralnevia.base.kotlin_ext.lastClickTime
import com.ralnevia.base.kotlin_ext.runOnMainThread
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.StrictMode
import android.provider.MediaStore
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.widget.Checkable
import android.widget.LinearLayout
import android.widget.TextView
import com.bytedance.sdk.open.aweme.base.ImageObject
import com.bytedance.sdk.open.aweme.base.MediaContent
import com.bytedance.sdk.open.aweme.share.Share
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi
import com.norsalor.camera.App
import com.norsalor.camera.R
import com.norsalor.camera.net.bean.BaseResponseBean
import com.norsalor.camera.wxapi.WXEntryActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.umeng.socialize.bean.SHARE_MEDIA
import com.xuexiang.xupdate.XUpdate
import app.net.api.ApiManager
import app.settings.AppConfigStore
import app.settings.UserManager
import common.media.album.scan.util.MediaScanner
import common.ui.toast.ToastHelper
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import retrofit2.Response

/**
 * Holds no state; every helper lives in the companion object and is called as
 * CommonUtils.name(...).
 */
class CommonUtils {
    companion object {

        /**
         * 关闭 file:// Uri 暴露检查，以便分享本地文件
         */
        fun disableFileUriExposure() {
            val builder = StrictMode.VmPolicy.Builder()
            StrictMode.setVmPolicy(builder.build())
            builder.detectFileUriExposure()
        }

        /**
         * Resolves a Uri to a File by asking the content resolver for the MediaStore DATA column,
         * falling back to the Uri's own path.
         */
        fun uriToFile(uri: Uri): File {
            val querys = arrayOf(MediaStore.Images.Media.DATA)
            val context: Context = App.appContext

            //转换uri
            val cursor =
                context.contentResolver.query(uri, querys, null, null, null)
            var path: String? = null
            // A Uri with no provider gives a null cursor and uses uri.path directly; a provider
            // row that is missing also falls back to uri.path. If both are null, File(path)
            // throws.
            path = if (cursor == null) {
                uri.path
            } else cursor.use {
                // getColumnIndexOrThrow throws IllegalArgumentException when the provider has no
                // _data column, so a non-media Uri can fail here rather than fall back.
                val index: Int = cursor.getColumnIndexOrThrow("_data")
                if (cursor.moveToFirst()) cursor.getString(index) else uri.path
            }
            return File(path)
        }

        /**
         * Sends a mini-program card for the current user's store to a WeChat chat, with a
         * thumbnail drawn by BitmapUtils.drawShareCard; the loading dialog stays up until the
         * request has been sent.
         */
        fun shareMiniProgramStore(context: Context) {
            val miniAppObj: WXMiniProgramObject = WXMiniProgramObject()
            miniAppObj.webpageUrl = "https://miniprogram.example/"
            miniAppObj.path =
                "/package/pages/store/store?id=" + UserManager.getUserId()
            miniAppObj.userName = "YOUR_MINI_PROGRAM_ID"
            val msg = WXMediaMessage(miniAppObj)
            LoadingDialogManager.showLoading(context, "处理中...")
            // Title, thumbnail and request are built inside the callback, so nothing is sent until
            // the card image exists.
            BitmapUtils.drawShareCard(context) { bitmap ->
                msg.title = "@" + UserManager.getNickname() + " 上新啦，快来看看吧！"
                msg.description = "内容"
                val thumbData: ByteArray = BitmapUtils.toPngBytes(bitmap, true)
                msg.thumbData = thumbData
                val request: SendMessageToWX.Req = SendMessageToWX.Req()
                request.transaction = "miniProgram"
                request.message = msg
                request.scene = SendMessageToWX.Req.WXSceneSession
                // Set just before sendReq so the flag is already true when WeChat calls back.
                WXEntryActivity.sharePending = true
                App.wxApi.sendReq(request)
                LoadingDialogManager.dismissLoading()
            }
        }

        /**
         * Like shareMiniProgramStore, but points at a goods detail page and downloads the cover
         * from coverUrl on a background coroutine to use as the thumbnail.
         */
        fun shareVideoToWeChatMinProgram(context: Context, coverUrl: String, goodsId: Long) {
            val miniAppObj: WXMiniProgramObject = WXMiniProgramObject()
            miniAppObj.webpageUrl = "https://miniprogram.example/"
            miniAppObj.path =
                "/package/pages/detail/detail?id=" + goodsId
            miniAppObj.userName = "YOUR_MINI_PROGRAM_ID"
            val msg = WXMediaMessage(miniAppObj)
            msg.title = "@" + UserManager.getNickname() + " 上新啦，快来看看吧！"
            msg.description = "内容"
            LoadingDialogManager.showLoading(context, "处理中...")
            GlobalScope.launch {
                val bitmap: Bitmap? = ApiManager.downloadBitmap(coverUrl)
                // A failed download ends the share: the dialog is closed and a toast shown on the
                // main thread, and no request is sent.
                if (bitmap == null) {
                    runOnMainThread {
                        LoadingDialogManager.dismissLoading()
                        logMessage("网络异常，分享失败")
                    }
                    return@launch
                }
                // When scaling produces a new bitmap the original is recycled, since only the
                // scaled copy is used from here on; if scaleToMaxSide returns the same object, it
                // is kept.
                val scaled = BitmapUtils.scaleToMaxSide(bitmap)
                if (bitmap != scaled)
                    bitmap.recycle()

                // PNG encoding and sendReq run on the main thread after the download finishes.
                runOnMainThread {
                    val thumbData: ByteArray = BitmapUtils.toPngBytes(scaled, true)
                    msg.thumbData = thumbData
                    val request: SendMessageToWX.Req = SendMessageToWX.Req()
                    request.transaction = "miniProgram"
                    request.message = msg
                    request.scene = SendMessageToWX.Req.WXSceneSession
                    WXEntryActivity.sharePending = true
                    LoadingDialogManager.dismissLoading()
                    App.wxApi.sendReq(request)
                }
            }
        }

        /**
         * The default path is evaluated on each call, so it carries whichever user id UserManager
         * holds at that moment.
         */
        fun launchMiniProgram(path: String = "package/pages/webview/webview?id=${UserManager.getUserId()}") {
            val req = WXLaunchMiniProgram.Req().apply {
                userName = "YOUR_MINI_PROGRAM_ID" //拉起的小程序的username
                this.path = path
                miniprogramType =
                    WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE//拉起小程序的类型
            }
            App.wxApi.sendReq(req)
        }

        /**
         * Scans the full list of installed packages for an exact name match; the result depends on
         * which packages are visible to this app.
         */
        fun isPackageInstalled(context: Context, packageName: String): Boolean {
            return context.packageManager.getInstalledPackages(0)
                .any { it.packageName == packageName }
        }

        /**
         * Returns false without starting anything when the WeChat package is absent, true once the
         * share activity has been launched.
         */
        fun shareMultipleImagesToWeChat(context: Context, imgPaths: List<String>,requestCode : Int): Boolean {
            disableFileUriExposure()
            if (!isPackageInstalled(context, "com.tencent.mm")) {
                return false
            }
            val imageUris = arrayListOf<Uri>()
            for (path in imgPaths) {
                val imageFile = File(path)
                imageUris.add(Uri.fromFile(imageFile))
            }
            // Targets WeChat's image-share activity by explicit component, bypassing the system
            // chooser.
            val intent = Intent().apply {
                component = ComponentName(
                    "com.tencent.mm",
                    "com.tencent.mm.ui.tools.ShareImgUI"
                )
                action = Intent.ACTION_SEND_MULTIPLE
                type = "image/*"
                putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris)
            }
            (context as Activity).startActivityForResult(intent,requestCode)
            return true
        }

        /**
         * Hands local image paths to the Douyin share API; it neither checks that the app is
         * installed nor returns a result.
         */
        fun shareImagesToDouyin(activity: Activity, imgPaths: ArrayList<String>) {
            //初始化SDK
            val api: DouYinOpenApi = DouYinOpenApiFactory.create(activity)
            //创建请求对象
            val type = Share.Request()
            //创建ImageObject
            val imageObject = ImageObject()
            //传入图片的本地路径
            imageObject.mImagePaths = imgPaths
            //创建 MediaContent
            val mediaContent = MediaContent()
            //传入 ImageObject
            mediaContent.mMediaObject = imageObject
            //设置 MediaContent
            type.mMediaContent = mediaContent
            //调用openApi分享接口
            api.share(type)
        }


        /**
         * 分享图片到微信
         */
        fun shareImageToWeChat(
            type: SHARE_MEDIA,
            bitmap: Bitmap,
            recycle: Boolean = true
        ) {
            // The full image is capped at 1920 px on its longer side, while the thumbnail below
            // uses scaleToMaxSide's default limit.
            val maxIMageBit = 1920.0
            val scaledBitmap = BitmapUtils.scaleToMaxSide(bitmap, maxIMageBit)
            val imgObj = WXImageObject(scaledBitmap)
            val msg = WXMediaMessage()
            msg.mediaObject = imgObj
            if (bitmap != scaledBitmap && recycle) {
                scaledBitmap.recycle()
            }
            // The thumbnail is scaled from the original bitmap, not from the 1920 px copy.
            val scaledThumb = BitmapUtils.scaleToMaxSide(bitmap)
            msg.thumbData = BitmapUtils.toPngBytes(scaledThumb)
            val req = SendMessageToWX.Req()
            req.userOpenId = "YOUR_WECHAT_APP_ID"
            req.transaction = "img"
            req.message = msg
            // Only SHARE_MEDIA.WEIXIN gives scene 0; WEIXIN_CIRCLE and every other value give
            // scene 1.
            if (type == SHARE_MEDIA.WEIXIN) {
                req.scene = 0
            } else {
                req.scene = 1
            }
            WXEntryActivity.sharePending = true
            val wxapi = App.wxApi
            wxapi.sendReq(req)
        }

        /**
         * 判断打印内容
         */
        fun logMessage(message: String) {
            // Shows a toast rather than writing a log; background callers wrap it in
            // runOnMainThread.
            ToastHelper.show(message)
        }

        /**
         * 判断网络返回值
         */
        fun handleResponse(
            response: Response<BaseResponseBean>,
            onSuccess: (BaseResponseBean) -> Unit,
            onError: (msg: String) -> Unit = { logMessage(it) }
        ) {
            // Retrofit returns a null body for non-2xx responses. For example, HTTP 500 with error
            // text "oops" calls onError("oops"); a 2xx body whose isSuccess is false calls onError
            // with its msg.
            val body = response.body()
            if (body == null) {
                // An error body that is present but empty yields an empty message, not the
                // fallback; string() reads the whole error body on the calling thread.
                val msg = response.errorBody()?.string() ?: "请检查网络连接状态"
                onError(msg)
            } else {
                if (body.isSuccess) {
                    onSuccess(body)
                } else {
                    onError(body.msg.toString())
                }
            }
        }

        /**
         * 获取了Android id
         */
        fun getAndroidId(): String {
            // Returns an empty string when the lookup yields null.
            return Settings.System.getString(
                App.appContext.contentResolver,
                Settings.Secure.ANDROID_ID
            )
                ?: ""
        }

        /**
         * Runs the XUpdate check at most once per day, as decided by AppConfigStore, unless
         * checkImmediately is true.
         */
        fun checkUpdate(context: Context,checkImmediately : Boolean = false) {
            if (!checkImmediately) {
                if (!AppConfigStore.shouldCheckUpdateToday())
                    return
            }
            // The time is saved before the check runs, so a failed check still uses up the day's
            // attempt.
            AppConfigStore.saveLastCheckUpdateTime()
            XUpdate.get()
                .setOnUpdateFailureListener {
                    // A check the user asked for reports every failure; a background check reports
                    // only codes 5000 and 4000 and stays silent on the rest.
                    if (checkImmediately)
                        logMessage(it.message ?: "更新失败")
                    else when (it.code) {
                        5000, 4000 -> {
                            logMessage(it.message ?: "更新失败")
                        }
                    }
                }
            XUpdate.newBuild(context)
                .promptTopResId(2131231352)
                .updateUrl("https://xxx.com")
                .promptThemeColor(Color.parseColor("#FF9D4D"))
                .promptButtonTextColor(-1)
                .supportBackgroundUpdate(true)
                .update();
        }

        /**
         * 删除文件，并通知系统保存
         */
        fun deleteFileAndScan(file: File, scan: Boolean) {
            // The result of delete is ignored, and the scan is still requested, so the media index
            // is refreshed for the path even if the delete failed.
            file.delete()
            if (scan)
                MediaScanner(App.appContext, file.path, null)
        }

        /**
         * 获取资源图片
         */
        fun getDrawableResId(iconName: String): Int {
            val resources = App.appContext.resources
            // getIdentifier returns 0 when no drawable has that name, so callers must treat 0 as
            // not found.
            val resId = resources.getIdentifier(iconName, "drawable", App.appContext.packageName)
            return resId
        }

        /**
         * 当前日期
         */
        fun getCurrentDate(): String {
            // A new formatter on each call, since SimpleDateFormat is not thread-safe; it uses the
            // default locale and time zone and gives a zero-padded year-month-day.
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            return sdf.format(Date())
        }

        /**
         * 获取当前版本
         */
        fun getVersionName(): String {
            // Falls back to "0.0.1" when the package lookup throws.
            return try {
                val packageManager = App.appContext.packageManager
                val packInfo: PackageInfo =
                    packageManager.getPackageInfo(App.appContext.packageName, 0)
                packInfo.versionName
            } catch (e: Exception) {
                e.printStackTrace()
                "0.0.1"
            }
        }

        /**
         * 通知设置
         */
        fun openNotificationSettings(activity: Activity) {
            val intent = Intent()
            // API 26 and up pass the package through the framework's app-package extra.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS")
                intent.putExtra(
                    "android.provider.extra.APP_PACKAGE",
                    activity.packageName
                )
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // API 21 to 25 use the same action but expect app_package and app_uid extras
                // instead.
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS")
                intent.putExtra("app_package", activity.packageName)
                intent.putExtra(
                    "app_uid",
                    activity.applicationInfo.uid
                )
            } else {
                // Below API 21 there is no notification page, so the app's details screen is
                // opened.
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS")
                intent.setData(Uri.fromParts("package", activity.packageName, null))
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(intent)
        }

        /**
         * The package data Uri is always attached, so any action passed in must accept a package
         * Uri.
         */
        fun startSettingsAction(activity: Activity,action : String = Settings.ACTION_APPLICATION_DETAILS_SETTINGS ) {
            val intent = Intent(action);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.fromParts("package", activity.packageName, null));
            activity.startActivity(intent);
        }

        /**
         * Matches by the last path segment: "fonts/abc.ttf" becomes "abc.ttf", and the first file
         * in the thumb directory whose name contains it is returned, or "" if none does.
         */
        fun findFontPath(font: String): String {
            val name = font.substringAfterLast("/")
            // maxDepth(1) also yields the directory itself, which the isFile filter drops, so
            // subfolders are never searched.
            File(App.getThumbFileDir()).walk().maxDepth(1)
                .filter { f -> f.isFile }
                .forEach {
                    if (it.name.contains(name)) {
                        // A non-local return out of forEach ends findFontPath with the first
                        // match; which file is first follows the file system's listing order.
                        return it.path
                    }
                }
            return ""
        }

        /**
         * Saves a full-size bitmap, calls onSaveSuccess on the calling thread, then requests a
         * media scan and toasts on the UI thread; a null path from BitmapUtils skips the callback
         * and the message.
         */
        fun saveBitmapAndNotify(
            context: Context,
            bitmap: Bitmap,
            showLoading: Boolean = true,
            isHideLoading: Boolean = true,
            showMessage: Boolean = true,
            onSaveSuccess: (File) -> Unit = {}
        ) {
            if (showLoading) {
                LoadingDialogManager.showLoading(context, "保存中")
            }
            val path = BitmapUtils.saveBitmap(bitmap, isThumbnail = false)
            path?.let {
                val file = File(it)
                onSaveSuccess(file)
                // 通知系统保存到相册
                (context as Activity).runOnUiThread {
                    MediaScanner(App.appContext, it, null)
                    if (showMessage)
                        logMessage("保存成功")
                }
            }
            // The dialog is closed whether or not the save worked; passing isHideLoading false
            // lets a caller keep it open across several saves.
            if (isHideLoading)
                LoadingDialogManager.dismissLoading()
        }


        /**
         * Returns null for a null or recycled bitmap or when saving fails; otherwise the saved
         * file, rotated by rotation degrees.
         */
        fun saveBitmap(
            bitmap: Bitmap?,
            notifyMedia: Boolean = true,
            rotation: Int = 0,
            waterMask: Boolean = false
        ): File? {
            bitmap?.let {
                if (bitmap.isRecycled)
                    return null
                val rotatedBitmap = BitmapUtils.rotateBitmap(bitmap, rotation.toFloat())
                // waterMask images go to the cache folder. The media scan, when asked for, is
                // done here.
                val savedPath = BitmapUtils.saveBitmap(rotatedBitmap, isThumbnail = waterMask)
                savedPath?.let {
                    val file = File(it)
                    if (notifyMedia)
                        MediaScanner(App.appContext, savedPath!!, null)
                    return file
                }

            }
            return null
        }

        fun showShareDialog(context: Context, bitmap: Bitmap) {
            // Opens a bottom sheet offering WeChat chat or timeline sharing of bitmap; the save
            // row is INVISIBLE, so it keeps its space but cannot be seen.
            val view = LayoutInflater.from(context).inflate(R.layout.bottom_share, null)
            val dialog = BottomSheetDialog(context, R.style.BottomSheetDialogTheme)
            dialog.setContentView(view)
            val llSave = view.findViewById<LinearLayout>(R.id.ll_save)
            llSave.setVisibility(View.INVISIBLE)
            val btnCancel = view.findViewById<TextView>(R.id.btn_cancel)
            // 800ms 内的重复点击不处理
            btnCancel.setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                // lastClickTime starts the comparison: with the last accepted click at 1000 ms, a
                // click at 1500 (500 ms later) is ignored and one at 1900 (900 ms later) is
                // accepted; Checkable views skip the check.
                if (currentTimeMillis - btnCancel.lastClickTime > 800L || btnCancel is Checkable) {
                    btnCancel.lastClickTime = currentTimeMillis
                    dialog.dismiss()
                }
            }
            val llShareFriend = view.findViewById<LinearLayout>(R.id.ll_share_friend)
            llShareFriend.setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - llShareFriend.lastClickTime > 800L || llShareFriend is Checkable) {
                    llShareFriend.lastClickTime = currentTimeMillis
                    // Uses the default recycle = true, and the dialog is dismissed right after the
                    // request is sent.
                    CommonUtils.shareImageToWeChat(SHARE_MEDIA.WEIXIN, bitmap)
                    dialog.dismiss()
                }
            }
            val llSharePyq = view.findViewById<LinearLayout>(R.id.ll_share_pyq)
            llSharePyq.setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - llSharePyq.lastClickTime > 800L || llSharePyq is Checkable) {
                    llSharePyq.lastClickTime = currentTimeMillis
                    // WEIXIN_CIRCLE maps to scene 1 in shareImageToWeChat.
                    CommonUtils.shareImageToWeChat(
                        SHARE_MEDIA.WEIXIN_CIRCLE,
                        bitmap
                    )
                    dialog.dismiss()
                }
            }
            // The dialog is shown only after all three listeners are attached.
            dialog.show()
        }
    }


}
