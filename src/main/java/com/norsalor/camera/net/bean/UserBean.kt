/*
 * Account record with VIP flag and zero-defaulted VIP start and end.
 */
package com.norsalor.camera.net.bean

data class UserBean(
    var id: String = "",
    var enc_mobile: String? = null,
    var is_vip: Boolean = false,
    var vip_start: Int = 0,
    var vip_end: Int = 0,
    var is_sync_weixin: Boolean = true
)
