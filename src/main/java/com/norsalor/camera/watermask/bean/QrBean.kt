/*
 * Mutable holder with default title and text strings, a default 720 by 1280 size, and a nullable
 * path and two nullable bitmaps.
 */
package com.norsalor.camera.watermask.bean

import android.graphics.Bitmap

class QrBean {

    var title = "DemoStore"
    var activityName = "折扣促销活动群"
    var desc = "搭配分享 独家折扣 群内抽奖"
    var widht = 720
    var height = 1280
    var path: String? = null
    var bitmapBg: Bitmap? = null
    var createBitmap: Bitmap? = null

}
