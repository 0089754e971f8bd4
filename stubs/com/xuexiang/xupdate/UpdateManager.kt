// Stands in for XUpdate's UpdateManager (com.xuexiang.xupdate): Builder.update() asks the app's
// IUpdateHttpService for the latest version, prompts with a dialog when it is newer than the
// installed one, downloads the package through the same service and opens the installer.
// Failures go to XUpdate's OnUpdateFailureListener.
package com.xuexiang.xupdate

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import com.xuexiang.xupdate.entity.UpdateError
import com.xuexiang.xupdate.proxy.IUpdateHttpService
import com.xuexiang.xupdate.utils.UpdateUtils
import org.json.JSONObject
import java.io.File

class UpdateManager private constructor(private val builder: Builder) {

    private val xUpdate = XUpdate.get()
    private val context = builder.context

    private fun fail(code: Int, message: String?) = xUpdate.onUpdateError(UpdateError(code, message))

    fun update() {
        val service = xUpdate.httpService
        if (service == null) {
            fail(UpdateError.CHECK_NET_REQUEST_ERROR, "no IUpdateHttpService set")
            return
        }
        if (xUpdate.wifiOnly && !isWifi()) {
            fail(UpdateError.CHECK_NO_WIFI, "不在WiFi网络下")
            return
        }
        val callback = object : IUpdateHttpService.Callback {
            override fun onSuccess(result: String) = onCheckResult(service, result)

            override fun onError(throwable: Throwable) =
                fail(UpdateError.CHECK_NET_REQUEST_ERROR, throwable.message)
        }
        if (xUpdate.get) {
            service.asyncGet(builder.updateUrl, xUpdate.params, callback)
        } else {
            service.asyncPost(builder.updateUrl, xUpdate.params, callback)
        }
    }

    @Suppress("DEPRECATION")
    private fun isWifi(): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        return cm?.activeNetworkInfo?.type == ConnectivityManager.TYPE_WIFI
    }

    /** Field names are matched without regard to case or underscores (VersionCode, version_code). */
    private fun JSONObject.field(name: String): Any? {
        val wanted = name.lowercase()
        for (key in keys()) {
            if (key.replace("_", "").lowercase() == wanted) return opt(key)
        }
        return null
    }

    private fun onCheckResult(service: IUpdateHttpService, result: String) {
        val json = try {
            JSONObject(result)
        } catch (e: Exception) {
            fail(UpdateError.CHECK_PARSE, e.message)
            return
        }
        val versionCode = json.field("versioncode")?.toString()?.toIntOrNull() ?: 0
        val downloadUrl = json.field("downloadurl")?.toString().orEmpty()
        if (versionCode <= UpdateUtils.getVersionCode(context) || downloadUrl.isEmpty()) {
            fail(UpdateError.CHECK_NO_NEW_VERSION, "已是最新版本")
            return
        }
        if (xUpdate.autoMode) {
            download(service, downloadUrl)
            return
        }
        if (context !is Activity || context.isFinishing) {
            fail(UpdateError.PROMPT_ACTIVITY_DESTROY, "no activity to prompt in")
            return
        }
        val versionName = json.field("versionname")?.toString().orEmpty()
        // A plain AlertDialog showing the version name and change text; XUpdate shows its own
        // styled prompt, which the top picture and button colours below only roughly imitate.
        val dialog = AlertDialog.Builder(context)
            .setTitle("发现新版本 $versionName".trim())
            .setMessage(json.field("modifycontent")?.toString().orEmpty())
            .setPositiveButton("立即更新") { _, _ -> download(service, downloadUrl) }
            .setNegativeButton("取消", null)
        if (builder.topResId != 0) {
            try {
                dialog.setIcon(context.resources.getDrawable(builder.topResId, context.theme))
            } catch (e: Exception) {
            }
        }
        val shown = dialog.show()
        builder.themeColor?.let { shown.getButton(AlertDialog.BUTTON_POSITIVE)?.setBackgroundColor(it) }
        builder.buttonTextColor?.let { shown.getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(it) }
    }

    /** The dialog closes when the download starts; it runs on in the background either way. */
    private fun download(service: IUpdateHttpService, url: String) {
        val dir = (context.externalCacheDir ?: context.cacheDir).path + File.separator + "xupdate" + File.separator
        val name = url.substringAfterLast('/').substringBefore('?').ifEmpty { "update.apk" }
        service.download(url, dir, name, object : IUpdateHttpService.DownloadCallback {
            // Start and progress are ignored, so no progress is ever shown; XUpdate shows download
            // progress in its prompt or in a notification.
            override fun onStart() {}

            override fun onProgress(progress: Float, total: Long) {}

            override fun onSuccess(file: File) = install(file)

            override fun onError(throwable: Throwable) =
                fail(UpdateError.DOWNLOAD_FAILED, throwable.message)
        })
    }

    private fun install(file: File) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Exception) {
            fail(UpdateError.INSTALL_FAILED, e.message)
        }
    }

    class Builder(internal val context: Context) {
        internal var updateUrl = ""
        internal var topResId = 0
        internal var themeColor: Int? = null
        internal var buttonTextColor: Int? = null
        /**
         * Stored but never read in this stub; in XUpdate it adds a button to the prompt that moves
         * the download into the background.
         */
        internal var backgroundUpdate = false

        fun updateUrl(updateUrl: String): Builder = apply { this.updateUrl = updateUrl }

        fun promptTopResId(topResId: Int): Builder = apply { this.topResId = topResId }

        fun promptThemeColor(themeColor: Int): Builder = apply { this.themeColor = themeColor }

        fun promptButtonTextColor(buttonTextColor: Int): Builder = apply { this.buttonTextColor = buttonTextColor }

        fun supportBackgroundUpdate(supportBackgroundUpdate: Boolean): Builder =
            apply { backgroundUpdate = supportBackgroundUpdate }

        fun update() = UpdateManager(this).update()
    }
}
