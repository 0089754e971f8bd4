/*
 * Holds the album guide settings: a description, an image path with its pixel size, a category and
 * an extension JSON string. Every field is a mutable var with a default, so a config built with no
 * arguments already carries a sample description and a sample template in ext_json.
 */
package com.norsalor.camera.net.bean

data class AlbumGuideConfig(
    var desc: String = "使用模版拍摄图片更种草哦～",   // 描述文本
    var path: String = "",                      // 图片地址
    var category: Int = 1,                      // 配置分类
    var width: Int = 0,                         // 图片宽度
    var height: Int = 0,                        // 图片高度
    var ext_json: String = """
        {
                "waterGroupName": "新模版11",
                "id": 2011,
                "thumbImg": "group0",
                "isSupSwitchMode": false,
                "isDarkMode": false,
                "supportAdd": false,
                "waters": [
                    {
                        "id": 100,
                        "groupId": 2011,
                        "waterName": "普通标签",
                        "locate": 1133,
                        "margins": [
                            0,
                            0,
                            39,
                            221
                        ],
                        "waterInfo": "{\"type\":\"1\",\"content\":\"同色系搭配 简单高级\"}",
                        "UUID": "2011-1"
                    },
                    {
                        "id": 0,
                        "groupId": 2011,
                        "waterName": "商品信息",
                        "locate": 1111,
                        "margins": [
                            41,
                            42,
                            0,
                            0
                        ],
                        "waterInfo": "{\"shopInfo\": [{\"name\":\"秋冬时尚百搭套装\",\"price\":199,\"underPrice\":299}]}",
                        "UUID": "2011-2"
                    }
                ]
            }
    """.trimIndent())                           // 扩展Json
