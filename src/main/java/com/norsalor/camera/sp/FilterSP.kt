/*
 * Keeps a level for each filter name and the currently chosen filter in shared preferences, stored
 * as Gson JSON. init must run before any other member, because it assigns both lateinit
 * properties, either from stored JSON or from defaults. The setters change the in-memory value
 * first and then write the JSON back.
 */
package com.norsalor.camera.sp

import androidx.annotation.Keep

import com.norsalor.camera.data.FilterEnum
import com.faceunity.entity.Filter
import com.google.gson.Gson

@Keep
object FilterSP : SpBase() {

    const val KEY_SAVE_FILTER = "sp_key_save_filter"
    const val KEY_NOW_FILTER = "sp_key_now_filter"
    const val DEFAULT_LEVEL = 0.7f

    lateinit var nowFilter: Filter
    lateinit var filterMap: HashMap<String, Float>

    private fun initNormalFilterMap() {
        filterMap = HashMap<String, Float>(16).also {
            FilterEnum.getFiltersByFilterType().forEach { filter ->
                it[filter.name] = DEFAULT_LEVEL
            }
        }
    }

    fun init() {
        val mapStr = sharedPreferences.getString(KEY_SAVE_FILTER, "")
        // An empty string means nothing was saved yet, so every filter from FilterEnum starts at
        // DEFAULT_LEVEL.
        if (mapStr == "") {
            initNormalFilterMap()
        } else {
            // The map is stored inside a FilterWrap, and a stored object with no map throws here.
            filterMap = Gson()
                .fromJson(mapStr, FilterWrap::class.java)
                .map!!
        }
        val nowFilterStr = sharedPreferences.getString(KEY_NOW_FILTER, "")
        nowFilter =
            if (nowFilterStr == "") {
                FilterEnum.origin.create()
            } else {
                Gson()
                    .fromJson(nowFilterStr, Filter::class.java)
            }
    }

    private fun saveFilterMap() {
        val gson = Gson()
        saveString(KEY_SAVE_FILTER, gson.toJson(FilterWrap(filterMap)))
    }


    fun setFilterLevel(name: String, level: Float) {
        // Names missing from the loaded map are ignored, and nothing is saved for them.
        if (filterMap.containsKey(name)) {
            filterMap[name] = level
            saveFilterMap()
        }
    }

    fun getFilterLevel(name: String): Float {
        // Unknown names read as DEFAULT_LEVEL.
        return filterMap.get(name) ?: DEFAULT_LEVEL
    }

    fun saveNowFilter(filter: Filter) {
        nowFilter = filter
        val gson = Gson()
        saveString(KEY_NOW_FILTER, gson.toJson(filter))
    }

}
