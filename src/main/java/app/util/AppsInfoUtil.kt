/*
 * Collects the display labels of user-installed apps and updated system apps and wraps them in an
 * AppsInfo.
 */
package app.util

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import com.norsalor.camera.utils.AppsInfo

class AppsInfoUtil {

    companion object Loader {
        fun loadAppsInfo(context: Context): AppsInfo {
            var apkNames = ArrayList<String>()
            val packageManager = context.packageManager
            // API 24 renamed the uninstalled-packages flag; both branches also list apps that were
            // removed while keeping their data.
            val appInfos = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                packageManager.getInstalledApplications(PackageManager.MATCH_UNINSTALLED_PACKAGES)
            } else {
                packageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES)
            }
            for (appInfo in appInfos) {
                // FLAG_SYSTEM is a single bit, so the masked value is 0 for user-installed apps.
                // Plain system apps are skipped, and labels may repeat.
                if ((appInfo.flags and ApplicationInfo.FLAG_SYSTEM) <= 0) {
                    apkNames.add(packageManager.getApplicationLabel(appInfo).toString())
                } else if ((appInfo.flags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                    apkNames.add(packageManager.getApplicationLabel(appInfo).toString())
                }
            }
            return AppsInfo(names = apkNames)
        }
    }

}
