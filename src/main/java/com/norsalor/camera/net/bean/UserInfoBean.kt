/*
 * Pairs shop profile and account record; neither part may be null.
 */
package com.norsalor.camera.net.bean

data class UserInfoBean(var user_basic: UserBasicBean, var user: UserBean)
