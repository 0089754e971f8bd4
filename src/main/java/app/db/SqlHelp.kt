/*
 * Wraps MfwDbHelper in a static store with two parts: text and boolean values by key, and
 * WaterGroup objects serialized with Gson. init must run before any other call. Each accessor
 * opens the database, does one query or insert-or-replace, and closes it again. Every error is
 * caught and printed, including a call made before init, so a failed write is dropped and a failed
 * read returns its default or null.
 */
package app.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.norsalor.camera.database.WaterGroup
import com.google.gson.Gson

class SqlHelp{
    companion object SqlHelpCompanion{
        /**
         * Set only by init. Until then every accessor fails inside its try block.
         */
        lateinit var help:MfwDbHelper
        fun init( context: Context){
            help = MfwDbHelper(context)
        }
        /**
         * Booleans share normalStringTable with strings, so getString on the same key returns
         * "true" or "false".
         */
        fun  putBoolean( key:String ,  value: Boolean ){
            val booleanValue = if( value ) "true" else "false"
            putString( key , booleanValue  )
        }
        fun  getBoolean( key: String  , defaultV: Boolean):Boolean{
            val txt = getString( key , "")
            // Any stored text other than exactly "true" reads as false; for example, "TRUE" gives
            // false. A missing key or an empty stored string gives defaultV.
            return if(  txt.isNotEmpty() ){
                txt == "true"
            }else{
                defaultV
            }
        }

        fun  putString( key:String ,  value: String  ){
            try {
                val dw = help.writableDatabase
                // CONFLICT_REPLACE on the key_s primary key makes a second put for the same key
                // overwrite the first row.
                dw.insertWithOnConflict("normalStringTable", null,
                        ContentValues().apply {
                            this.put( "key_s" , key )
                            this.put("content" , value)
                        } ,
                        SQLiteDatabase.CONFLICT_REPLACE
                )
                dw.close()
            }catch (e:Exception){
                e.printStackTrace()
            }
        }
        /**
         * Returns defValue when no row matches or the query throws. Otherwise it returns the
         * content of the one row the primary key allows.
         */
        fun  getString( key:String ,  defValue: String  ):String{
            var value = defValue
            try {
                val r = help.writableDatabase
                val cursor = r.query("normalStringTable" , null , "key_s = ?" ,
                        arrayOf(key), null, null, null, null)

                if( !cursor.isClosed ) {
                    if (cursor.count > 0) {
                        if (cursor.moveToFirst()) {
                            val index = cursor.getColumnIndex("content")
                            val res = cursor.getString(index)
                            value = res
                            cursor.close()
                            r.close()
                        } else {
                            cursor.close()
                            r.close()
                        }
                    } else {
                        cursor.close()
                        r.close()
                    }
                }
            }catch (e:Exception ){
                e.printStackTrace()
            }

            return value
        }
        fun   saveWaterGroup(waterGroup: WaterGroup) {
            try {
                    val w = help.writableDatabase
                    val values = ContentValues()
                    val group = waterGroup
                    val time: Long = System.currentTimeMillis()
                    values.put("id", group.id)
                    // This mutates the caller's object, so its saveTime matches both the JSON and
                    // the saveTime column. An existing row with the same id is replaced.
                    group.saveTime = time
                    val gson = Gson()
                    val content: String? = gson.toJson(group)
                    values.put("content", content)
                    values.put("saveTime", time)
                    w.insertWithOnConflict(
                        "waterGroupTable",
                        null,
                        values,
                        SQLiteDatabase.CONFLICT_REPLACE
                    )
                    w.close()
            }catch (e:Exception){
                e.printStackTrace()
            }
        }
        /**
         * Returns null, not an empty list, when the table is empty or the query fails. If parsing
         * throws partway through, the groups read so far are still returned.
         */
        fun loadWaterGroups() : MutableList<WaterGroup>? {
            var arr: MutableList<WaterGroup>? = null
            try {
                val r = help.writableDatabase
                val cursor = r.query("waterGroupTable" ,
                    null , null , null, null, null,
                    null)

                val index = cursor.getColumnIndex("content")
                while (cursor.moveToNext()) {
                    val content = cursor.getString(index)
                    val group =  Gson().fromJson<WaterGroup>(content,  WaterGroup::class.java)
                    if (arr == null) {
                        arr = MutableList(1) { group }
                    } else {
                        arr!!.add(group)
                    }
                }
                cursor.close()
                r.close()
            }catch ( e : Exception){
                e.printStackTrace()
            }
            return arr
        }
    }
}
