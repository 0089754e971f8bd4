// Stands in for Umeng share's WXCallbackActivity (com.umeng.socialize.weixin.view), which no
// registry here serves: the base of the app's WXEntryActivity. No Umeng WeChat handler is set up
// (mWxHandler stays null); the served WeChat OpenSDK reads the intent and calls onReq/onResp, and
// the activity closes when the intent holds no WeChat message.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.handler.UmengWXHandler;

public class WXCallbackActivity extends Activity implements IWXAPIEventHandler {
    protected UmengWXHandler mWxHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        boolean handled = false;
        try {
            handled = WXAPIFactory.createWXAPI(getApplicationContext(), null).handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!handled) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        if (mWxHandler != null) {
            mWxHandler.getWXEventHandler().onReq(req);
        }
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (mWxHandler != null) {
            mWxHandler.getWXEventHandler().onResp(resp);
        }
        finish();
    }
}
