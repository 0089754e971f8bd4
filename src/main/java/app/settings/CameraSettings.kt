/*
 * Keeps camera options: stored flags for auto-save, logo, app-album saving and touch, plus
 * in-memory counters that the cycle methods step through. Each toggle flips its stored flag and
 * returns the new value through putBoolean.
 */
package app.settings

object CameraSettings : BasePrefs() {
    /**
     * flashMode, delaySeconds and captureMode live only in memory and start at 0 on each launch, unlike
     * the stored flags.
     */
    var flashMode: Int = 0

    var delaySeconds: Int = 0

    var captureMode: Int = 0

    val isAutoSave: Boolean get() = getBoolean("sp_camera_auto_save", false)
    val isShowLogo: Boolean get() = getBoolean("sp_camera_is_show_logo", true)
    val isSaveToAppAlbum: Boolean get() = getBoolean("sp_camera_save_da_mai_album", true)
    val isTouch: Boolean get() = getBoolean("sp_camera_touch", false)

    /**
     * 切换自动保存
     */
    fun toggleAutoSave(): Boolean =
        if (!isAutoSave) putBoolean("sp_camera_auto_save", true)
        else putBoolean("sp_camera_auto_save", false)

    /**
     * 设置是否保存到应用相册
     */
    fun setSaveToAppAlbum(value: Boolean) {
        putBoolean("sp_camera_save_da_mai_album", value)
    }

    /**
     * 设置是否显示 logo
     */
    fun setShowLogo(value: Boolean) {
        putBoolean("sp_camera_is_show_logo", value)
    }

    /**
     * 切换延时拍摄
     */
    fun cycleDelaySeconds(): Int {
        // Steps through 0, 3, 7, 10 and back to 0. Any other value, such as one assigned directly,
        // restarts at 0.
        delaySeconds = when (delaySeconds) {
            0 -> 3
            3 -> 7
            7 -> 10
            else -> 0
        }
        return delaySeconds
    }

    /**
     * 切换闪光灯
     */
    fun cycleFlashMode(): Int {
        // Alternates between 0 and 2, and any nonzero value goes to 0.
        flashMode = if (flashMode == 0) 2 else 0
        return flashMode
    }

    /**
     * 切换触摸开关
     */
    fun toggleTouch(): Boolean =
        if (!isTouch) putBoolean("sp_camera_touch", true)
        else putBoolean("sp_camera_touch", false)
}
