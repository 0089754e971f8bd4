// Stands in for Umeng share's SHARE_MEDIA (com.umeng.socialize.bean), which no registry here
// serves: the platforms the app names.
package com.umeng.socialize.bean

enum class SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE
}
