/*
 * Models one home list entry and derives display data from its fields. imgUrl reads and writes
 * path for image entries and first_frame for any other ftype. itemType hands category to a
 * multi-item adapter. ext_json is parsed on demand by Gson into one of several extension beans.
 */
package com.norsalor.camera.net.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.norsalor.camera.beans.VideoPostInfoBean
import com.google.gson.Gson

data class HomeListBean(
    var category: Int = 1,
    var template_id: String,
    var ftype: String = "image",
    var first_frame: String = "",
    var path: String = "",
    var ext_json: String = "",
    var is_favorite: Boolean = false,
    var show_text: String = "",


    var width: Int = 0,
    var is_vip: Boolean = false,

    var height: Int = 0,
    var is_vip_resource: Boolean = false
) : MultiItemEntity {
    // Images use path directly, other types use the first frame
    var imgUrl: String
        get() = if (ftype == "image") path else first_frame
        set(url) {
            if (ftype == "image") {
                path = url
            } else {
                first_frame = url
            }
        }

    /**
     * Category doubles as the adapter view type, so entries default to view type 1.
     */
    override val itemType: Int get() {
        return category
    }

    /**
     * True only when both dimensions are non-zero, and both default to 0.
     */
    fun hasSize(): Boolean {
        return (width != 0 && height != 0)
    }

    /**
     * Each getter parses ext_json again with a new Gson instance, so nothing is cached between
     * calls.
     */
    fun getWebExtBean(): HomeWebExtBean {
        return Gson().fromJson<HomeWebExtBean>(ext_json, HomeWebExtBean::class.java)
    }

    fun getPYQExtBean(): HomePYQExtBean {
        return Gson().fromJson<HomePYQExtBean>(ext_json, HomePYQExtBean::class.java)
    }

    fun getWXMINExtBean(): HomeWXMINExtBean {
        return Gson().fromJson<HomeWXMINExtBean>(ext_json, HomeWXMINExtBean::class.java)
    }

    fun getVideoPostExtBean(): VideoPostInfoBean {
        return Gson().fromJson<VideoPostInfoBean>(ext_json, VideoPostInfoBean::class.java)
    }
}
