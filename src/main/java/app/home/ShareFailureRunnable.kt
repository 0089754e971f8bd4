/*
 * Singleton Runnable that logs a network-related share failure message and dismisses the loading
 * dialog when run.
 */
package app.home

import app.util.CommonUtils
import app.util.LoadingDialogManager

object ShareFailureRunnable : Runnable {

    override fun run() {
        CommonUtils.logMessage("分享失败，请检查网络连接状态")
        LoadingDialogManager.dismissLoading()
    }
}
