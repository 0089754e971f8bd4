/*
 * Holds mobile, sms_code and mobile_token, each nullable and null by default.
 */
package com.norsalor.camera.net.bean

data class PhoneBindBean(
    var mobile_token: String? = null,
    var mobile: String? = null,
    var sms_code: String? = null
)
