package app.util

import android.app.Application
import android.content.Context
import com.norsalor.camera.App
import com.umeng.commonsdk.UMConfigure

/**
 * Umeng start-up: preInit at application start, full init once the privacy terms are agreed.
 * No app key ships with the tree, so an empty one is passed.
 */
object UmengInitializer {

    private const val APP_KEY = ""

    fun init(app: Application) {
        UMConfigure.preInit(app, APP_KEY, App.channel)
    }

    fun initUmeng(context: Context) {
        UMConfigure.init(context, APP_KEY, App.channel, UMConfigure.DEVICE_TYPE_PHONE, "")
    }
}
