// Stands in for XUpdate (com.xuexiang.xupdate.XUpdate), which no registry here serves: the global
// settings that UpdateManager.Builder reads, and the failure listener it reports to.
package com.xuexiang.xupdate

import android.app.Application
import android.content.Context
import android.util.Log
import com.xuexiang.xupdate.entity.UpdateError
import com.xuexiang.xupdate.listener.OnUpdateFailureListener
import com.xuexiang.xupdate.proxy.IUpdateHttpService

class XUpdate private constructor() {
    internal var context: Application? = null
    internal var isDebug = false
    internal var wifiOnly = false
    internal var get = true
    internal var autoMode = false
    /**
     * Stored but never read in this stub, so every install goes through the installer screen; in
     * XUpdate this setting turns on silent installing.
     */
    internal var silentInstall = false
    internal val params = LinkedHashMap<String, Any>()
    internal var httpService: IUpdateHttpService? = null
    private var failureListener: OnUpdateFailureListener? = null

    fun debug(isDebug: Boolean): XUpdate = apply { this.isDebug = isDebug }

    fun isWifiOnly(isWifiOnly: Boolean): XUpdate = apply { wifiOnly = isWifiOnly }

    fun isGet(isGet: Boolean): XUpdate = apply { get = isGet }

    fun isAutoMode(isAutoMode: Boolean): XUpdate = apply { autoMode = isAutoMode }

    fun param(key: String, value: Any): XUpdate = apply { params[key] = value }

    fun supportSilentInstall(supportSilentInstall: Boolean): XUpdate = apply { silentInstall = supportSilentInstall }

    fun setIUpdateHttpService(updateHttpService: IUpdateHttpService): XUpdate = apply { httpService = updateHttpService }

    fun setOnUpdateFailureListener(listener: OnUpdateFailureListener): XUpdate = apply { failureListener = listener }

    fun init(application: Application) {
        context = application
    }

    internal fun onUpdateError(error: UpdateError) {
        if (isDebug) Log.d("XUpdate", "update error ${error.code}: ${error.message}")
        failureListener?.onFailure(error)
    }

    companion object {
        private val instance by lazy { XUpdate() }

        @JvmStatic
        fun get(): XUpdate = instance

        @JvmStatic
        fun newBuild(context: Context): UpdateManager.Builder = UpdateManager.Builder(context)
    }
}
