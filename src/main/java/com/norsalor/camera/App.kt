/*
 * Sets up process-wide state when the application starts and exposes it through the companion
 * object. onCreate must run first: it assigns the context, channel, screen size, preferences and
 * the lateinit media folders that the companion helpers read. It then starts the database,
 * network, user, update and toast clients. buildFilePath picks a folder under those directories,
 * uploadAlbumFile sends a local file and then adds it to an album, and submitContent posts text
 * with errors only logged. The media folders depend on the device's build strings.
 */
package com.norsalor.camera

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Environment
import android.util.Log
import com.norsalor.camera.net.bean.BaseResponseBean
import com.norsalor.camera.net.bean.Upload2AlbumBean
import com.tencent.mm.opensdk.openapi.IWXAPI
import app.db.SqlHelp
import app.net.api.ApiManager
import app.net.api.ResultCallback
import app.net.api.RetrofitHttpService
import app.settings.UserManager
import app.settings.WaterManager
import app.util.CommonUtils
import app.util.UmengInitializer
import com.bytedance.hume.readapk.HumeSDK
import com.danikula.videocache.HttpProxyCacheServer
import com.hjq.toast.ToastUtils
import com.hjq.toast.style.BaseToastStyle
import com.xuexiang.xupdate.XUpdate
import com.xuexiang.xupdate.utils.UpdateUtils
import java.io.File
import java.util.UUID
import java.util.regex.Pattern

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        // appContext is assigned before anything else so that the lazy proxy server and the
        // companion helpers that read it work once the calls below run.
        appContext = this

        // The channel comes from the packaged channel SDK first. If that gives null or empty, the
        // manifest meta-data value is used, which itself falls back to "test".
        channel = HumeSDK.getChannel(this)
        if (channel.isNullOrEmpty()){
            channel = getMetaDataString("UMENG_CHANNEL")
        }
        val metrics = appContext.resources.displayMetrics
        screenWidth = metrics.widthPixels
        screenHeight = metrics.heightPixels
        sharedPreferences = getSharedPreferences("norsalor_v2", Context.MODE_PRIVATE)
        SqlHelp.init(this)
        ApiManager.initRetrofit()
        UserManager.loadUserInfo()
        ApiManager.refreshUserInfo()
        WaterManager.loadState()
        initServices()
        ApiManager.fetchAlbumGuide()
        // The adapter's isLoggable always returns false, so all Logger output is dropped.
        com.orhanobut.logger.Logger.addLogAdapter(RejectingListener())
        // This must run before any buildFilePath or getThumbFileDir call, since those read
        // lateinit folders and throw if they are unset.
        initDirectories()
        // Update checks are manual, run on Wi‑Fi only and are sent as GET with the version code
        // and package name as parameters, through the Retrofit-backed service.
        XUpdate.get()
            .debug(false)
            .isWifiOnly(true)
            .isGet(true)
            .isAutoMode(false)
            .param("versionCode", UpdateUtils.getVersionCode(this))
            .param("appKey", packageName)
            .supportSilentInstall(false)
            .setIUpdateHttpService(RetrofitHttpService())
            .init(this)

        ToastUtils.init(
            this,
            TitleBarStyle(
                this
            )
        )
    }

    internal inner class  TitleBarStyle internal constructor(context: Context) : BaseToastStyle(context) {
        override fun getBackgroundColor(): Int {
            return Color.parseColor("#E2E2E2")
        }

        override fun getTextColor(): Int {
            return Color.BLACK
        }

        /**
         * Color.TRANSPARENT is 0, so the toast gets no elevation.
         */
        override fun getZ(): Int {
            return Color.TRANSPARENT
        }

        override fun getCornerRadius(): Int {
            return dp2px(29f)
        }

        override fun getPaddingTop(): Int {
            return dp2px(9F)
        }

        override fun getTextSize(): Float {
            return sp2px(14f)
        }

        override fun getPaddingStart(): Int {
            return dp2px(24.5f)
        }
    }

    companion object {
        private var screenWidth = 0
        private var screenHeight = 0
        private lateinit var THUMB_FILE_DIR:String
        private lateinit var VIDEO_FILE_DIR:String
        private lateinit var PHOTO_FILE_DIR:String
        var customPhotoFileDir:String? = null
        lateinit var sharedPreferences:SharedPreferences
            private set
        var paramMap:Map<String,String>? = null
        lateinit var appContext: Context
            private set
        lateinit var wxApi:IWXAPI
        var channel:String = "test"
            private set
        var token: String = ""
        var serverUrl:String = ""
        /**
         * The server is built on first access using appContext, so it can only be used after
         * onCreate has assigned that context.
         */
        val sdkInstance:HttpProxyCacheServer by lazy { HttpProxyCacheServer(appContext) }
        var privacyAgreed:Boolean = true

        /**
         * Finishes and removes every task this app owns, which closes all of its activities.
         */
        fun finishAllTasks(){
            val activityManager = appContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            for (task in activityManager.appTasks){
                task.finishAndRemoveTask()
            }
        }

        /**
         * The result is the folder, then "/", then a name. With unique set, the name is the
         * absolute hash of a random UUID followed by fileExtension, e.g. ".mp4" outside the cache
         * gives the video folder plus "/123456.mp4". Without it, fileExtension itself is the whole
         * file name.
         */
        fun buildFilePath(toCacheFolder:Boolean,unique:Boolean,fileExtension:String):String{
            var dir = if (toCacheFolder) {
                THUMB_FILE_DIR
            } else {
                // The media folders are created on demand here; the cache folder is assumed to
                // exist.
                if (!File(VIDEO_FILE_DIR).exists()){
                    File(VIDEO_FILE_DIR).mkdirs()
                }
                if (!File(PHOTO_FILE_DIR).exists()){
                    File(PHOTO_FILE_DIR).mkdirs()
                }
                when{
                    // Only names ending in "mp4" go to the video folder. Everything else goes to
                    // the photo folder, which is the same path in two of the three device branches
                    // of initDirectories.
                    fileExtension.endsWith("mp4") -> VIDEO_FILE_DIR
                    else -> PHOTO_FILE_DIR
                }
            }
            dir = if (unique){
                "$dir/${Math.abs(UUID.randomUUID().toString().hashCode())}${fileExtension}"
            }else{
                "$dir/$fileExtension"
            }
            return dir
        }

        fun getScreenHeight():Int{
            return screenHeight
        }
        fun getScreenWidth():Int{
            return screenWidth
        }
        fun uploadAlbumFile(albumId:Long, bean: Upload2AlbumBean, files: Array<File?>){
            try {
                // The second entry is preferred when the array has more than one element and that
                // entry is non-null; otherwise the first is used. An empty array throws here and
                // is caught below.
                val file: File? = if (files.size > 1) files[1] ?: files[0] else files[0]
                ApiManager.uploadFile(file) {
                    bean.width = it.width
                    bean.height = it.height
                    bean.size = it.size
                    bean.path = it.path
                    // Both local files are deleted only once the album entry holds the upload; a
                    // failure keeps them and is shown.
                    ApiManager.uploadToAlbum(albumId,bean,{
                        if (null != files[0])files[0]!!.delete()
                        if (files.size > 1) files[1]?.delete()
                    }, { CommonUtils.logMessage(it) } )
                }
            }catch (e: Exception){e.printStackTrace()}
        }

        fun getThumbFileDir():String{return THUMB_FILE_DIR}

        fun submitContent(content:String){
            ApiManager.apiService.postContent(mapOf("content" to content))
                .enqueue(UploadPicCallback())
        }
        /**
         * Success is ignored, and failures are only written to the error log.
         */
        class UploadPicCallback : ResultCallback<BaseResponseBean> {
            override fun onSuccess(body: BaseResponseBean) {}
            override fun onError(msg: String, statusCode: Boolean) {
                val message = "UploadPicService onFailure $msg"
                Log.e("App", message)
            }
        }
    }

    class RejectingListener:com.orhanobut.logger.AndroidLogAdapter(){
        override fun isLoggable(code: Int, message: String?): Boolean {
            return false
        }
    }

    /**
     * Returns "test" when the key is absent, when the app has no meta-data bundle (the null bundle
     * throws and is caught) or when the lookup fails.
     */
    fun getMetaDataString(key:String):String{
        try {
            val info: ApplicationInfo =
                packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            return info.metaData.getString(key) ?: "test"
        }catch (e: Exception) {
            e.printStackTrace()
        }
        return "test"
    }

    fun initDirectories(){
        // Thumbnails go to the private cache folder. Media goes to public DCIM-based folders
        // chosen by matching the build fingerprint, display string and manufacturer.
        THUMB_FILE_DIR = this.cacheDir.path
        var descPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).path
        when {
            // Meizu / Flyme: photos and videos go to separate DCIM folders
            Build.FINGERPRINT.contains("Flyme") || Pattern.compile("Flyme", Pattern.CASE_INSENSITIVE).matcher(Build.DISPLAY).find() ||       Build.MANUFACTURER.contains("Meizu") || Build.MANUFACTURER.contains("MeiZu") ->{
                PHOTO_FILE_DIR = descPath + File.separator + "Camera" + File.separator
                VIDEO_FILE_DIR = descPath + File.separator+ "Video" + File.separator
            }
            // vivo: photos and videos share the camera folder at the storage root
            Build.FINGERPRINT.contains("vivo") || Pattern.compile("vivo", Pattern.CASE_INSENSITIVE).matcher(Build.DISPLAY).find() ||        Build.MANUFACTURER.contains("vivo") || Build.MANUFACTURER.contains("Vivo") ->{
                descPath = Environment.getExternalStoragePublicDirectory("").toString() + File.separator + "相机" + File.separator
                VIDEO_FILE_DIR = descPath
                PHOTO_FILE_DIR = VIDEO_FILE_DIR
            } else -> {
            VIDEO_FILE_DIR = descPath + File.separator + "Camera" + File.separator
            PHOTO_FILE_DIR = VIDEO_FILE_DIR
            }
        }
    }
    fun initServices(){
        UmengInitializer.init(this)
    }
}
