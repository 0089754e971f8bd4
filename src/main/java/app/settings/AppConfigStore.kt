/*
 * Provides typed reads and writes over BasePrefs keys: first-use flags, a counter of saves made
 * while signed out, once-a-day check dates, and the remote config. The config stays in memory
 * after its first read. That read parses the stored JSON, or the bundled config.json when nothing
 * is stored. setConfigDetail updates the cached copy and the stored copy together.
 */
package app.settings

import android.database.sqlite.SQLiteDatabase
import app.asset.AssetTextReader
import com.norsalor.camera.App
import com.norsalor.camera.net.bean.AlbumGuideConfig
import com.norsalor.camera.net.bean.ComposeConfig
import com.norsalor.camera.net.bean.ComposeConfigWrapper
import com.norsalor.camera.net.bean.ConfigDetailBean
import com.norsalor.camera.net.bean.WaterGroupConfig
import com.norsalor.camera.net.bean.WaterGroupConfigWrapper
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Date

object AppConfigStore : BasePrefs() {

    private var configDetail: ConfigDetailBean? = null

    var albumGuide: AlbumGuideConfig = AlbumGuideConfig()

    val isFirstUse: Boolean get() = getBoolean("commonSP_key_first_use", true)
    val isFirstUseColorCard: Boolean get() = getBoolean("commonSP_key_is_first_use_color_card", true)
    val isFirstUseVipLogo: Boolean get() = getBoolean("commonSP_key_is_first_use_vip_logo", true)
    val isFirstRecordVideo: Boolean get() = getBoolean("commonSP_key_first_record_video", true)
    val isFirstOpenPyqDetail: Boolean get() = getBoolean("commonSP_key_is_first_open_pyq_detail", true)
    val isMainPageGuide: Boolean get() = getBoolean("commonSP_key_main_page_guide", false)
    val isFirstHasAlbumData: Boolean get() = getBoolean("commonSP_key_first_has_album_data", true)
    /**
     * The counter is read through prefs, while the flags go through SqlHelp. This is true only
     * when the count is exactly 2 and the user is signed out.
     */
    val isWithoutLoginSavePicLimitReached: Boolean
        get() = getInt("commonSP_key_without_login_save_pic", 0) == 2 && !TokenManager.isLoggedIn()

    fun setFirstUse(firstUse: Boolean) {
        putBoolean("commonSP_key_first_use", firstUse)
    }

    fun setFirstUseColorCard(firstUseColorCard: Boolean) {
        putBoolean("commonSP_key_is_first_use_color_card", firstUseColorCard)
    }

    fun setFirstUseVipLogo(firstUseVipLogo: Boolean) {
        putBoolean("commonSP_key_is_first_use_vip_logo", firstUseVipLogo)
    }

    fun setFirstRecordVideo(firstRecordVideo: Boolean = false) {
        putBoolean("commonSP_key_first_record_video", firstRecordVideo)
    }

    fun setFirstOpenPyqDetail(firstOpenPyqDetail: Boolean) {
        putBoolean("commonSP_key_is_first_open_pyq_detail", firstOpenPyqDetail)
    }

    fun setFirstHasAlbumData(firstHasAlbumData: Boolean) {
        putBoolean("commonSP_key_first_has_album_data", firstHasAlbumData)
    }

    fun setWithoutLoginSavePic(delete: Boolean = false) {
        // Signed-in users neither add to the counter nor reset it.
        if (TokenManager.isLoggedIn()) return

        if (delete) {
            putInt("commonSP_key_without_login_save_pic", 0)
        } else {
            var count = getInt("commonSP_key_without_login_save_pic", 0)
            // The counter goes 0, 1, 2, 3 and then stops: once it reaches 3, later calls leave it
            // there.
            if (count <= 2) {
                count++
                putInt("commonSP_key_without_login_save_pic", count)
            }
        }
    }

    fun saveLastCheckNotificationTime() {
        // Dates are stored as yyyy-MM-dd in the device's default time zone, so the should-check
        // methods return true again once the local date changes.
        val today = SimpleDateFormat("yyyy-MM-dd").format(Date())
        putString("commonSP_key_last_check_notification_time", today)
    }

    fun saveLastCheckUpdateTime() {
        val today = SimpleDateFormat("yyyy-MM-dd").format(Date())
        putString("commonSP_key_last_check_update_time", today)
    }

    fun shouldCheckNotificationToday(): Boolean {
        val today = SimpleDateFormat("yyyy-MM-dd").format(Date())
        // With no stored date, the empty default never matches today, so the first call returns
        // true.
        return getString("commonSP_key_last_check_notification_time", "") != today
    }

    fun shouldCheckUpdateToday(): Boolean {
        val today = SimpleDateFormat("yyyy-MM-dd").format(Date())
        return getString("commonSP_key_last_check_update_time", "") != today
    }

    fun setMainPageGuide(mainPageGuide: Boolean = true) {
        putBoolean("commonSP_key_main_page_guide", mainPageGuide)
    }

    fun setConfigDetail(configDetail: ConfigDetailBean) {
        AppConfigStore.configDetail = configDetail
        val configJson = Gson().toJson(configDetail)
        putString("commonSP_key_config_detail", configJson)
    }

    fun clearConfigDetail(db: SQLiteDatabase?) {
        configDetail = null
        // Deletes the stored JSON row using the given database, and does nothing there when db is
        // null. The in-memory copy is cleared in both cases.
        db?.delete("normalStringTable", "key_s = ?", arrayOf("commonSP_key_config_detail"))
    }

    fun getConfigDetail(): ConfigDetailBean {
        if (configDetail == null) {
            // The asset is read on every cache miss, even when a stored copy exists, because it is
            // passed as the default argument.
            val default = AssetTextReader.readAssetText(App.appContext, "config.json")
            configDetail = Gson().fromJson(
                getString("commonSP_key_config_detail", default),
                ConfigDetailBean::class.java
            )
        }
        return configDetail!!
    }

    /**
     * Both tag readers use only element 0 and cast it to the wrapper type, so an empty list or a
     * different element type throws.
     */
    fun getComposeTags(): List<ComposeConfig> =
        (getConfigDetail().compose[0] as ComposeConfigWrapper).tags

    fun getWaterGroupTags(): List<WaterGroupConfig> =
        (getConfigDetail().waterGroupList[0] as WaterGroupConfigWrapper).tags

    fun getLastUseQrCode(): String = getString("commonSP_key_last_use_qr_code", "")

    fun setLastUseQrCode(type: String) {
        putString("commonSP_key_last_use_qr_code", type)
    }

    /**
     * Falls back to "groupmore" when there is no template_setting or no get_more_image.
     */
    fun getMoreImageKey(): String =
        getConfigDetail().template_setting?.get_more_image ?: "groupmore"
}
