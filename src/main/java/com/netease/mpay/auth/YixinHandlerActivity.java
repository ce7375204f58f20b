package com.netease.mpay.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.mpay.SdkFeatureChecker;

import im.yixin.sdk.api.IYXAPIEventHandler;
import im.yixin.sdk.api.SendAuthToYX;
import im.yixin.sdk.api.YXAPIFactory;

/**
 * Receives the Yixin app's answer to a sign-in request (the app's yxapi entry screen) and
 * broadcasts it locally as com.netease.mpay.auth.YiXinAuthBroadCast for the waiting login screen
 * (AuthUtils.parseResult); the request's generated state travels as its transaction.
 */
public class YixinHandlerActivity extends Activity implements IYXAPIEventHandler {
    public static final String ACTION = "com.netease.mpay.auth.YiXinAuthBroadCast";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String appId = (String) SdkFeatureChecker.getConfigValue(this, 19);
        if (appId == null || !YXAPIFactory.createYXAPI(this, appId).handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onResp(SendAuthToYX.Resp resp) {
        Intent result = new Intent(ACTION);
        if (resp.errCode == SendAuthToYX.Resp.ERR_OK) {
            result.putExtra(AuthUtils.EXTRA_CODE, resp.code);
            result.putExtra(AuthUtils.EXTRA_STATE, resp.transaction);
        } else {
            result.putExtra(AuthUtils.EXTRA_ERROR, resp.errStr != null ? resp.errStr : String.valueOf(resp.errCode));
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
        finish();
    }
}
