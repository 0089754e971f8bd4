/*
 * Opens the "mfwmake" SQLite database at schema version 8 and builds or migrates two tables:
 * waterGroupTable holds JSON rows keyed by id, and normalStringTable holds key and text pairs. A
 * new install runs only onCreate. An existing database with a lower stored version runs only
 * onUpgrade, which also clears state kept outside the database.
 */
package app.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.os.Build
import com.norsalor.camera.App
import app.settings.AppConfigStore
import app.settings.TokenManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MfwDbHelper : SQLiteOpenHelper {
    constructor(context: Context) : super(context, "mfwmake", null, 8) {
    }

    override fun onCreate(db: SQLiteDatabase?) {
        var cmd = "create table waterGroupTable ( id integer primary key , content varchar(20000) , saveTime integer ) "
        db?.execSQL(cmd)


        cmd = "create table normalStringTable ( key_s varchar(200) primary key , content text ) "
        db?.execSQL(cmd)
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        // Databases older than 7 get normalStringTable created here. Newer ones only get their
        // config detail cleared through this same db handle.
        if (oldVersion < 7) {
            var cmd =
                "create table normalStringTable ( key_s varchar(200) primary key , content text ) "
            db?.execSQL(cmd)
            // deleteSharedPreferences exists from API 24. This check runs it from API 24 on.
            if (Build.VERSION.SDK_INT >= 24) {
                App.appContext.deleteSharedPreferences("norsalor")

            }

        } else {

            AppConfigStore.clearConfigDetail(db)

        }


        // The constructor passes version 8, so this branch runs on every upgrade. It blanks the
        // token and clears Glide's disk cache in a GlobalScope coroutine, because that Glide call
        // must not run on the main thread.
        if (newVersion == 8) {
            TokenManager.setToken("")
            GlobalScope.launch {
                com.bumptech.glide.Glide.get(App.appContext).clearDiskCache()
            }

        } else if (newVersion == 7) {
            db?.execSQL("delete from waterGroupTable")
        }
    }
}
