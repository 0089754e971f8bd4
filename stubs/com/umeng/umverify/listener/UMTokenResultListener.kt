// Stands in for Umeng verify's UMTokenResultListener (com.umeng.umverify.listener), which no
// registry here serves: results come as JSON text (see model.UMTokenRet).
package com.umeng.umverify.listener

interface UMTokenResultListener {
    fun onTokenSuccess(s: String)

    fun onTokenFailed(s: String)
}
