// Stands in for XUpdate's IUpdateHttpService (com.xuexiang.xupdate.proxy): the network calls
// that the app supplies (app.net.api.RetrofitHttpService) and UpdateManager uses.
package com.xuexiang.xupdate.proxy

import java.io.File

interface IUpdateHttpService {
    fun asyncGet(url: String, params: Map<String, Any>, callBack: Callback)

    fun asyncPost(url: String, params: Map<String, Any>, callBack: Callback)

    fun download(url: String, path: String, fileName: String, callback: DownloadCallback)

    fun cancelDownload(url: String)

    interface Callback {
        fun onSuccess(result: String)

        fun onError(throwable: Throwable)
    }

    interface DownloadCallback {
        fun onStart()

        fun onProgress(progress: Float, total: Long)

        fun onSuccess(file: File)

        fun onError(throwable: Throwable)
    }
}
