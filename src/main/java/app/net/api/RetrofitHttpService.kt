package app.net.api

import com.ralnevia.base.kotlin_ext.cancelMainThreadTasks
import com.ralnevia.base.kotlin_ext.runOnMainThread
import app.util.CommonUtils
import com.norsalor.camera.net.bean.BaseResponseBean
import com.xuexiang.xupdate.proxy.IUpdateHttpService
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

// 使用 Retrofit 做的封装
class RetrofitHttpService : IUpdateHttpService {

    /**
     * An 8 KiB read buffer; each chunk read produces one progress callback.
     */
    private val bufferSize = 8 * 1024

    /**
     * Only the latest download is kept. A new call to download replaces it, so cancelDownload
     * cancels only the most recent one.
     */
    private var call: Call<ResponseBody>? = null
    private var downloadJob: Job? = null

    /**
     * Implements the XUpdate update service on top of ApiManager's Retrofit service. asyncGet asks
     * checkUpdate for the current version name and hands the response data to the callback as a
     * string. download enqueues the request; when a response arrives it starts a GlobalScope
     * coroutine that streams the body to path + fileName and posts progress, success and error
     * back to the main thread. call and downloadJob refer only to the latest download, which
     * cancelDownload stops.
     */
    override fun asyncPost(url: String, params: Map<String, Any>, callBack: IUpdateHttpService.Callback) {
    }

    override fun asyncGet(url: String, params: Map<String, Any>, callBack: IUpdateHttpService.Callback) {
        ApiManager.apiService.checkUpdate(CommonUtils.getVersionName()).enqueue(object : Callback<BaseResponseBean> {
            override fun onFailure(call: Call<BaseResponseBean>, t: Throwable) {
                callBack.onError(t)
            }

            override fun onResponse(call: Call<BaseResponseBean>, response: Response<BaseResponseBean>) {
                val t = response.body()
                // A missing or unsuccessful body becomes a Throwable carrying the server msg, or a
                // network hint when there is no body.
                if (t != null && t.isSuccess) {
                    callBack.onSuccess(t.data.toString());
                } else {
                    val msg = t?.msg ?: "请检查网络连接状态"
                    callBack.onError(Throwable(msg))
                }
            }
        })
    }

    override fun download(url: String, path: String, fileName: String, callback: IUpdateHttpService.DownloadCallback) {
        call = ApiManager.apiService.download(url)
        call?.enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                callback.onError(t);
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // onStart fires as soon as any response arrives, even one with an error status;
                // that error is reported later by writeResponseToFile.
                callback.onStart()

                // 在子线程里面写文件
                downloadJob = GlobalScope.launch {
                    // path and fileName are joined directly, so path must end with a separator.
                    writeResponseToFile(path + fileName, response, callback)
                }
            }
        })
    }

    /**
     * This stops whichever stage is active: the pending HTTP call before a response, or the
     * writing coroutine after one. Both references are then cleared.
     */
    override fun cancelDownload(url: String) {
        call?.cancel()
        call = null

        downloadJob?.cancel()
        downloadJob = null

        cancelMainThreadTasks()
    }

    //将下载的数据写入到文件中
    private fun writeResponseToFile(filePath: String, response: Response<ResponseBody>, callback: IUpdateHttpService.DownloadCallback) {
        val file = File(filePath)
        // An error status has no body; it is reported like any other failure.
        val body = response.body() ?: return runOnMainThread { callback.onError(IOException("HTTP ${response.code()}")) }
        val inputStream = body.byteStream()
        val total = body.contentLength()
        var current = 0

        //创建目录
        if (!file.exists()) {
            if (!file.parentFile.exists())
                // mkdir creates only the last directory level, so the grandparent must already
                // exist.
                file.parentFile.mkdir()
            try {
                file.createNewFile() //创建文件
            } catch (e: IOException) {
                runOnMainThread {
                    callback.onError(e);
                }
            }

        }

        try {
            val fos = BufferedOutputStream(FileOutputStream(file))
            val data = ByteArray(bufferSize)
            var len: Int

            while (inputStream.read(data, 0, bufferSize).also { len = it } != -1) {
                fos.write(data, 0, len)
                current += len

                // Progress is a byte fraction, e.g. 16384 of 65536 bytes gives 0.25.
                runOnMainThread {
                    callback.onProgress(current / total.toFloat(), total);
                }
            }

            // The output is closed before onSuccess is posted, so the callback receives a fully
            // written file.
            fos.close()

            runOnMainThread {
                callback.onSuccess(file);
            }
        } catch (e: IOException) {
            runOnMainThread {
                callback.onError(e);
            }
        } finally {
            // The response stream is closed on every path, including after a write error, and a
            // failure while closing is also reported through onError.
            try {
                inputStream.close()
            } catch (e: Exception) {
                runOnMainThread {
                    callback.onError(e);
                }
            }
        }
    }

}
