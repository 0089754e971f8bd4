// Stands in for Umeng share's UmengWXHandler (com.umeng.socialize.handler), which no registry here
// serves: the WeChat platform handler. The stand-in never configures one (see WXCallbackActivity).
package com.umeng.socialize.handler

import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

abstract class UmengWXHandler {
    abstract fun getWXEventHandler(): IWXAPIEventHandler
}
