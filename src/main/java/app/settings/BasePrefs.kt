/*
 * Serves as the base for the settings singletons. Ints go to App.sharedPreferences, while strings
 * and booleans go to SqlHelp. Each put returns the value it was given, so a caller can store a
 * value and use it in one expression.
 */
package app.settings

import app.db.SqlHelp
import com.norsalor.camera.App

open class BasePrefs {

    val prefs get() = App.sharedPreferences

    fun getInt(key: String, defValue: Int): Int = prefs.getInt(key, defValue)

    fun getString(key: String, defValue: String): String =
        SqlHelp.getString(key, defValue)

    fun getBoolean(key: String, defValue: Boolean) = SqlHelp.getBoolean(key, defValue)

    fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).commit().let { value }

    fun putString(key: String, value: String) =
        SqlHelp.putString(key, value).let { value }

    fun putBoolean(key: String, value: Boolean) = SqlHelp.putBoolean(key, value).let { value }

    // Each store that keeps state overrides this to reset it.
    open fun clear() {}
}
