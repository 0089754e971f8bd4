// Stands in for Umeng share's UMShareConfig (com.umeng.socialize), which no registry here serves.
package com.umeng.socialize

class UMShareConfig {
    var needAuthOnGetUserInfo = false
        private set

    fun isNeedAuthOnGetUserInfo(need: Boolean): UMShareConfig = apply { needAuthOnGetUserInfo = need }
}
