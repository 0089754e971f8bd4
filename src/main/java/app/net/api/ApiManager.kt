package app.net.api

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.media.MediaScannerConnection
import android.os.Handler
import android.os.Looper
import app.settings.AppConfigStore
import app.settings.TokenManager
import app.settings.UserManager
import app.util.AppsInfoUtil
import app.util.CommonUtils
import app.util.LoadingDialogManager
import com.norsalor.camera.App
import com.norsalor.camera.beans.VideoInfoBean
import com.norsalor.camera.net.bean.AlbumGuideConfigBaseResponse
import com.norsalor.camera.net.bean.BaseResponseBean
import com.norsalor.camera.net.bean.ConfigBaseResponseBean
import com.norsalor.camera.net.bean.ConfigDetailBean
import com.norsalor.camera.net.bean.FileResponseBaseBean
import com.norsalor.camera.net.bean.FileResponseDataBean
import com.norsalor.camera.net.bean.Upload2AlbumBean
import com.norsalor.camera.net.bean.UserInfoResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File
import java.net.URLConnection
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

/**
 * The app's HTTP client: the Retrofit service on setting.api_host and the upload, download and
 * account helpers built on it.
 */
object ApiManager {

    private const val NET_ERROR = "请检查网络连接状态"

    private lateinit var client: OkHttpClient

    lateinit var apiService: ApiService
        private set

    /** enqueue callbacks run on the main thread, as Retrofit does on Android. */
    private val mainExecutor = Executor { Handler(Looper.getMainLooper()).post(it) }

    /**
     * Builds the client on the configured api_host; HeaderInterceptor signs every request.
     */
    fun initRetrofit() {
        client = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .addInterceptor(HeaderInterceptor())
            .build()
        val host = AppConfigStore.getConfigDetail().setting.api_host
        apiService = Retrofit.Builder()
            .baseUrl(if (host.endsWith("/")) host else "$host/")
            .client(client)
            .callbackExecutor(mainExecutor)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }

    /**
     * Fetches the config and stores it. On failure cb gets the stored (or bundled) config.
     */
    fun getConfig(cb: (ConfigDetailBean) -> Unit) {
        apiService.getConfig().enqueue(object : ResultCallback<ConfigBaseResponseBean> {
            override fun onSuccess(data: ConfigBaseResponseBean) {
                val oldHost = AppConfigStore.getConfigDetail().setting.api_host
                AppConfigStore.setConfigDetail(data.data)
                // A changed api_host is used from now on.
                if (data.data.setting.api_host != oldHost) initRetrofit()
                cb(data.data)
            }

            override fun onError(message: String, needLogin: Boolean) {
                cb(AppConfigStore.getConfigDetail())
            }
        })
    }

    fun reportFirstOpen() {
        apiService.reportFirstOpen().enqueue(object : ResultCallback<BaseResponseBean> {
            override fun onSuccess(data: BaseResponseBean) {}
            override fun onError(message: String, needLogin: Boolean) {}
        })
    }

    fun fetchAlbumGuide() {
        apiService.getAlbumGuide().enqueue(object : ResultCallback<AlbumGuideConfigBaseResponse> {
            override fun onSuccess(data: AlbumGuideConfigBaseResponse) {
                data.data?.let { AppConfigStore.albumGuide = it }
            }

            override fun onError(message: String, needLogin: Boolean) {}
        })
    }

    /**
     * Loads the user info into UserManager; then ok, or err with the message.
     */
    fun fetchUserInfo(ok: () -> Unit, err: (String) -> Unit) {
        apiService.getUserInfo().enqueue(object : ResultCallback<UserInfoResponse> {
            override fun onSuccess(data: UserInfoResponse) {
                val info = data.data
                if (info == null) {
                    err(data.msg ?: NET_ERROR)
                    return
                }
                UserManager.saveUserInfo(info)
                ok()
            }

            override fun onError(message: String, needLogin: Boolean) {
                err(message)
            }
        })
    }

    fun fetchUserInfo(ok: () -> Unit) {
        fetchUserInfo(ok, {})
    }

    /** Refreshes the stored user info when someone is logged in. */
    fun refreshUserInfo() {
        if (TokenManager.isLoggedIn()) {
            fetchUserInfo({}, {})
        }
    }

    /** Sends the installed app list after a login; runs off the main thread. */
    fun uploadPushAppList(activity: Activity) {
        val context = activity.applicationContext
        GlobalScope.launch(Dispatchers.IO) {
            try {
                apiService.uploadAppList(AppsInfoUtil.loadAppsInfo(context)).execute()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // ---- uploads ----

    private fun filePart(file: File): MultipartBody.Part {
        val type = URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream"
        return MultipartBody.Part.createFormData(
            "file", file.name, RequestBody.create(MediaType.parse(type), file)
        )
    }

    /**
     * Runs call on the calling thread and answers like ResultCallback: ok on code 0, otherwise err
     * (and a 400 clears the token).
     */
    private fun <T : ApiResult> runNow(call: Call<T>, ok: (T) -> Unit, err: (String) -> Unit) {
        val body = try {
            call.execute().body()
        } catch (e: Exception) {
            null
        }
        when {
            body == null -> err(NET_ERROR)
            body.isSuccess -> ok(body)
            else -> {
                err(body.message ?: NET_ERROR)
                if (body.isNeedLogin) TokenManager.clear()
            }
        }
    }

    /** Uploads file on the calling thread; ok only on success. */
    fun uploadFile(file: File?, ok: (FileResponseDataBean) -> Unit) {
        if (file == null) return
        runNow(apiService.uploadFile(filePart(file)), { ok(it.data) }, {})
    }

    /** Uploads file in the background; the answer comes on the main thread. */
    fun uploadFileAsync(file: File, err: (String) -> Unit, ok: (FileResponseDataBean) -> Unit) {
        apiService.uploadFile(filePart(file)).enqueue(object : ResultCallback<FileResponseBaseBean> {
            override fun onSuccess(data: FileResponseBaseBean) {
                ok(data.data)
            }

            override fun onError(message: String, needLogin: Boolean) {
                err(message)
            }
        })
    }

    /**
     * Uploads the merged video and its cover (the bean's bitmap, else the first frame) off the
     * main thread; ok gets (video, cover).
     */
    fun uploadVideo(
        bean: VideoInfoBean,
        ok: (FileResponseDataBean, FileResponseDataBean) -> Unit,
        err: (String) -> Unit
    ) {
        GlobalScope.launch(Dispatchers.IO) {
            runNow(apiService.uploadFile(filePart(File(bean.videoPath))), { video ->
                val cover = File(App.buildFilePath(true, true, ".jpg"))
                val bitmap = coverOf(bean)
                if (bitmap == null) {
                    err("封面获取失败")
                } else {
                    cover.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
                    runNow(apiService.uploadFile(filePart(cover)), { image ->
                        cover.delete()
                        ok(video.data, image.data)
                    }, {
                        cover.delete()
                        err(it)
                    })
                }
            }, err)
        }
    }

    private fun coverOf(bean: VideoInfoBean): Bitmap? {
        return try {
            bean.bitmap
        } catch (e: UninitializedPropertyAccessException) {
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(bean.videoPath)
                retriever.getFrameAtTime(0)
            } catch (e: Exception) {
                null
            } finally {
                retriever.release()
            }
        }
    }

    /** Creates an album entry on the calling thread; ok gets the answer with data.id. */
    fun uploadToAlbum(bean: Upload2AlbumBean, ok: (BaseResponseBean) -> Unit, err: (String) -> Unit) {
        runNow(apiService.uploadToAlbum(bean), ok, err)
    }

    /** Fills album entry albumId with the uploaded file in bean, on the calling thread. */
    fun uploadToAlbum(
        albumId: Long,
        bean: Upload2AlbumBean,
        ok: (BaseResponseBean) -> Unit,
        err: (String) -> Unit
    ) {
        runNow(apiService.updateAlbumPicture(albumId, bean), ok, err)
    }

    // ---- downloads (calling thread) ----

    fun downloadBitmap(url: String): Bitmap? {
        return try {
            apiService.download(url).execute().body()?.use { BitmapFactory.decodeStream(it.byteStream()) }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Saves url to a new file: to the gallery folder and media scan when notifyGallery, else to
     * the cache folder. Returns the path, or "" on failure.
     */
    fun downloadToFile(url: String, notifyGallery: Boolean = true): String {
        return downloadFont(url, notifyGallery, !notifyGallery, false)
    }

    /**
     * Saves url under its own file name (keepName) or a new one, in the cache folder or the
     * gallery folder. Returns the path, or "" on failure.
     */
    fun downloadFont(url: String, notifyGallery: Boolean, toCacheFolder: Boolean, keepName: Boolean): String {
        val name = url.substringBefore('?').substringAfterLast('/')
        val path = if (keepName) {
            App.buildFilePath(toCacheFolder, false, name)
        } else {
            App.buildFilePath(toCacheFolder, true, "." + name.substringAfterLast('.', "jpg"))
        }
        val file = File(path)
        try {
            val body = apiService.download(url).execute().body() ?: return ""
            file.parentFile?.mkdirs()
            body.use { b -> file.outputStream().use { b.byteStream().copyTo(it) } }
        } catch (e: Exception) {
            file.delete()
            return ""
        }
        if (notifyGallery) {
            MediaScannerConnection.scanFile(App.appContext, arrayOf(path), null, null)
        }
        return path
    }

    // ---- failures ----

    /** Shows the network error message. */
    fun handleFailure() {
        CommonUtils.logMessage(NET_ERROR)
    }

    fun hideLoading() {
        LoadingDialogManager.dismissLoading()
    }

    /** Cancels every request in flight. */
    fun cancelAll() {
        client.dispatcher().cancelAll()
    }
}
