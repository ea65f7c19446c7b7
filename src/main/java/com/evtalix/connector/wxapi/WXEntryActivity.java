/*
 * Short-lived activity that hands every WeChat SDK event to the UnlockGame singleton. Creation and
 * new intents are forwarded with this activity as the event handler, and once a request or
 * response has been passed on, the activity finishes itself.
 */
package com.evtalix.connector.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.welnemex.sdk.unlockgame.UnlockGame;

// 微信回调入口: 微信以 <包名>.wxapi.WXEntryActivity 回传请求与结果, 交给 SDK 处理
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnlockGame.getInstance().WXAPIEventOnCreate(this, savedInstanceState, this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        UnlockGame.getInstance().WXAPIEventOnNewIntent(this, intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        UnlockGame.getInstance().WXAPIEventOnReq(this, baseReq);
        // Finishing right after forwarding closes the entry page once the SDK has the request; the
        // response path does the same.
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        UnlockGame.getInstance().WXAPIEventOnResp(this, baseResp);
        finish();
    }
}
