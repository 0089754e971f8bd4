/*
 * Receives WeChat SDK callbacks through Umeng's WXCallbackActivity. onReq forwards each request to
 * the Umeng handler when one exists, opens VIPReturnActivity for a ShowMessageFromWX.Req of type
 * 4, and then finishes. onResp clears the shared sharePending flag on a successful response before
 * delegating to the parent class.
 */
package com.norsalor.camera.wxapi

import android.content.Intent
import android.os.Bundle
import app.util.CommonUtils
import com.norsalor.camera.activity.VIPReturnActivity
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX
import com.umeng.socialize.weixin.view.WXCallbackActivity

class WXEntryActivity : WXCallbackActivity() {
    public override fun onCreate(paramBundle: Bundle?) {
        super.onCreate(paramBundle)
    }

    public override fun onNewIntent(paramIntent: Intent) {
        super.onNewIntent(paramIntent)
        "WXEntryActivity onNewIntent${paramIntent.data}"
    }

    override fun onReq(paramBaseReq: BaseReq) {
        "WXEntryActivity onReq  ${paramBaseReq.type}"
        mWxHandler?.let { it.getWXEventHandler().onReq(paramBaseReq) }
        if (paramBaseReq.type == 4) {
            if (paramBaseReq is ShowMessageFromWX.Req) {
                "WXEntryActivity onReq  ${paramBaseReq.message.messageExt}"
                startActivity(Intent(this, VIPReturnActivity::class.java))
            }
        }
        // finish runs for every request, so this activity never stays open after handling one.
        finish()
    }

    override fun onResp(paramBaseResp: BaseResp) {
        // 分享成功
        if (sharePending && paramBaseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            CommonUtils.logMessage("分享成功")
            // The flag is cleared only when a share is pending and errCode is ERR_OK; a failed or
            // cancelled response leaves it set.
            sharePending = false
        }
        super.onResp(paramBaseResp)
        "WXEntryActivity onResp  ${paramBaseResp.errCode}"
    }

    companion object {
        /**
         * Volatile makes a write from one thread visible to other threads that read the flag.
         */
        @Volatile
        var sharePending = false
    }
}
