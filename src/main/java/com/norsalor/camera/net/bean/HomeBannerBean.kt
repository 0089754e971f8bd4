/*
 * Describes a home banner whose ext_json is parsed by a new Gson on each getWebExtBean call into
 * HomeWebExtBean; createDefault builds a fallback banner with no path.
 */
package com.norsalor.camera.net.bean

import com.google.gson.Gson

data class HomeBannerBean(var path:String, var user_guide:String, var ext_json:String, var category:Int, var is_jump:Boolean) {
    fun getWebExtBean(): HomeWebExtBean {
        return Gson().fromJson(ext_json, HomeWebExtBean::class.java)
    }

    /**
     * createDefault gives empty path and user_guide, category 1, is_jump true, and an ext_json for
     * one water group holding two waters; each waterInfo is JSON escaped inside the outer JSON, so
     * it stays a string after the first parse.
     */
    companion object {
        /**
         * Default banner whose ext_json carries a built-in water group.
         */
        fun createDefault() = HomeBannerBean(
            "",
            "",
            """{
                    "waterGroupName": "今日大卖",
                    "id": 0,
                    "thumbImg": "group0",
                    "isSupSwitchMode": true,
                    "isDarkMode": false,
                    "waters": [
                        {
                            "id": 0,
                            "groupId": 0,
                            "waterName": "商品信息",
                            "waterInfo": "{\"shopInfo\": [{\"name\":\"纯棉镂空绣花连衣裙\",\"price\":99,\"underPrice\":209}]}"
                        },
                        {
                            "id": 100,
                            "groupId": 0,
                            "waterName": "花字",
                            "waterInfo": "{\"type\":\"1\",\"content\":\"即将售罄 仅剩3件\"}"
                        }
                    ]
                }""",
            1,
            true
        )
    }
}
