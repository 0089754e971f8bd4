/*
 * Shop profile whose defaults give a placeholder greeting and sample nickname.
 */
package com.norsalor.camera.net.bean

data class UserBasicBean(
    var sign: String = "欢迎光顾我家小店～",
    var avatar: String = "",
    var addr: String = "",
    var wechat: String = "",
    var nickname: String = "示例商铺"
)
