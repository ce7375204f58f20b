package com.netease.mpay.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Receives the Weixin app's answer to an authorization request (the app's wxapi entry screen) and
 * broadcasts it locally as com.netease.mpay.auth.WeixinAuthBroadCast with the code, the state and,
 * on failure, the error, for the waiting login screen (AuthUtils.parseResult).
 */
public class WeixinHandlerActivity extends Activity implements IWXAPIEventHandler {
    public static final String ACTION = "com.netease.mpay.auth.WeixinAuthBroadCast";

    private static String appId;

    public static void registerApp(String weixinAppId) {
        appId = weixinAppId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        if (appId == null || !WXAPIFactory.createWXAPI(this, appId, false).handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            Intent result = new Intent(ACTION);
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                result.putExtra(AuthUtils.EXTRA_CODE, ((SendAuth.Resp) resp).code);
                result.putExtra(AuthUtils.EXTRA_STATE, ((SendAuth.Resp) resp).state);
            } else {
                result.putExtra(AuthUtils.EXTRA_ERROR, resp.errStr != null ? resp.errStr : String.valueOf(resp.errCode));
            }
            LocalBroadcastManager.getInstance(this).sendBroadcast(result);
        }
        finish();
    }
}
