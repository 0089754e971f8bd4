/*
 * Holds the launch screen until two things are done: the remote config fetch, and, on first use,
 * the user's acceptance in the consent dialog. Only then does it open the next page, once.
 * onCreate reads the first-use flag and starts the config fetch. It then either shows the consent
 * dialog or sets up the analytics, crash and sharing SDKs directly. The config callback, the
 * dialog callback and onResume all call checkReady. checkReady uses isOpen as a one-time latch and
 * may hold navigation behind a notification prompt.
 */
package com.norsalor.camera.activity

import android.content.Intent
import android.os.Bundle
import androidx.core.app.NotificationManagerCompat
import app.net.api.ApiManager
import app.permission.onRequestPermissionsResult
import app.settings.AppConfigStore
import app.settings.FilterStore
import app.util.CommonUtils
import app.util.TrackingState
import app.util.UmengInitializer
import com.norsalor.camera.App
import com.norsalor.camera.base.BaseActivity
import com.norsalor.camera.home.HomeActivity
import com.norsalor.camera.main.MainActivity
import com.norsalor.camera.view.FirstUseDialog
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import com.bytedance.sdk.open.douyin.DouYinOpenConfig
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.commonsdk.utils.UMUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnCancelListener
import com.lxj.xpopup.interfaces.OnConfirmListener
import java.io.File

class StartPageActivity : BaseActivity() {
    /**
     * Latch set once navigation is scheduled, so checkReady returns early while it is true. The
     * notification prompt's confirm button clears it so a later onResume can try again.
     */
    var isOpen = false
    var isConfigLoaded = false
    var hasStoragePermission = false
    /**
     * Starts true so checkReady stays blocked until onCreate sets it equal to isFirstUse; the
     * consent dialog callback clears it.
     */
    var isAwaitingConsent = true
    var isFirstUse = true
    fun proceed() {
        checkReady()
    }

    // No notification prompt on first use or when the check is not due
    fun areNotificationsEnabled2(): Boolean {
        return if (isFirstUse || !AppConfigStore.shouldCheckNotificationToday()) {
            true
        } else {
            // The check time is saved before the query, so a failing query still counts as a
            // completed check for AppConfigStore.
            AppConfigStore.saveLastCheckNotificationTime()
            try {
                NotificationManagerCompat.from(this).areNotificationsEnabled()
            } catch (e: Exception) {
                e.printStackTrace()
                // A failed query is treated as disabled, so the prompt is shown.
                false
            }
        }
    }

    fun checkReady() {
        // Config and consent can finish in either order, and each calls here, so only the last one
        // passes. Example: config arrives first while consent is pending and returns here;
        // accepting the dialog then passes.
        if (isOpen || !isConfigLoaded || isAwaitingConsent) return
        try {
            val noMedia = File(App.getThumbFileDir(), ".nomedia")
            // Writes an empty .nomedia marker in the thumbnail directory; a failure is only logged
            // and does not stop navigation.
            if (!noMedia.exists()) noMedia.writeText("")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        isOpen = true
        TrackingState.trackEvent(this, "homepage_view_open")
        // A plain thread lets navigation start either at once or later from the prompt's cancel
        // button. It opens HomeActivity when App.privacyAgreed is set, otherwise MainActivity, and
        // then finishes this page.
        val thread = object : Thread() {
            override fun run() {
                try {
                    val intent = if (App.privacyAgreed) Intent(applicationContext, HomeActivity::class.java) else Intent(
                        applicationContext,
                        MainActivity::class.java
                    )
                    startActivity(intent)
                    finish()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        if (areNotificationsEnabled2()) {
            thread.start()
            return
        }
        // Outside touches and back presses do not close the prompt, so the user must choose.
        // Cancel starts the navigation thread; confirm opens the system notification settings
        // instead.
        XPopup.Builder(this).dismissOnTouchOutside(false).dismissOnBackPressed(false).asConfirm("要允许“我拍衣”发送通知吗？", "可以在“设置-通知管理“中打开”允许通知“，不错过新模版哦～", object : OnConfirmListener {
            override fun onConfirm() {
                CommonUtils.openNotificationSettings(this@StartPageActivity)
                // Lets onResume open the next page again
                isOpen = false
            }
        }, StartOnCancelListener(thread)).setCancelText("").setConfirmText("").show()
    }

    /**
     * Starts the pending navigation thread when the user declines the notification prompt.
     */
    internal class StartOnCancelListener(private val thread: Thread) : OnCancelListener {
        override fun onCancel() {
            thread.start()
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // isFirstUse also suppresses the notification prompt in areNotificationsEnabled2.
        isFirstUse = AppConfigStore.isFirstUse
        isAwaitingConsent = isFirstUse
        hasStoragePermission = permissions.dispatcher.PermissionUtils.hasSelfPermissions(this, "android.permission.WRITE_EXTERNAL_STORAGE")
        // State changes are moved to the UI thread. checkReady is called here only when consent is
        // not pending; otherwise the dialog callback makes that call.
        ApiManager.getConfig { _ ->
            runOnUiThread {
                isConfigLoaded = true
                FilterStore.loadFilters()
                if (!isAwaitingConsent) checkReady()
            } }
        if (isAwaitingConsent) {
            // On consent, the SDKs are set up and checkReady is called, which still waits if the
            // config has not arrived.
            val dialog = FirstUseDialog {
                isAwaitingConsent = false
                UmengInitializer.initUmeng(App.appContext)
                ApiManager.reportFirstOpen()
                checkReady()
                val umId = UMUtils.getUMId(App.appContext)
                CrashReport.initCrashReport(this, "", false)
                if (umId != null) {
                    umId.length
                }
                DouYinOpenApiFactory.init(DouYinOpenConfig(""))
                val wxApi = WXAPIFactory.createWXAPI(App.appContext, "")
                App.wxApi = wxApi
                App.token = CommonUtils.getAndroidId()
                App.serverUrl = UMUtils.getUMId(App.appContext)?:""
            }
            dialog.show(supportFragmentManager, FirstUseDialog::class.java.name)
            // Returning here defers SDK setup on first use until the user accepts the dialog.
            return
        }
        // Same SDK setup as in the consent callback, for users past first use.
        UmengInitializer.initUmeng(App.appContext)
        val umId = UMUtils.getUMId(App.appContext)
        CrashReport.initCrashReport(this, "", false)
        if (umId != null) {
            umId.length
        }
        DouYinOpenApiFactory.init(DouYinOpenConfig(""))
        val wxApi = WXAPIFactory.createWXAPI(App.appContext, "")
        App.wxApi = wxApi
        App.token = CommonUtils.getAndroidId()
        App.serverUrl = UMUtils.getUMId(App.appContext)?:""
        // If the config has not loaded yet, checkReady returns early and the config callback tries
        // again.
        proceed()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        hasStoragePermission = true
        onRequestPermissionsResult(requestCode, grantResults)
    }

    override fun onResume() {
        super.onResume()
        // Retries navigation on every resume, for example after coming back from notification
        // settings, where confirm cleared isOpen.
        checkReady()
    }
}
