// Stands in for Umeng verify's UMTokenRet (com.umeng.umverify.model): the JSON result bean the app
// reads with fastjson.
package com.umeng.umverify.model

class UMTokenRet {
    var code: String? = null
    var token: String? = null
}
