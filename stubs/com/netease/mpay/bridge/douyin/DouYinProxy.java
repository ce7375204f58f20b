// Stand-in for the Douyin proxy of the cloud-game bridge (Douyin cloud play and Doulink authorization).
package com.netease.mpay.bridge.douyin;

import android.os.Handler;
import android.os.Looper;

import com.netease.mpay.bridge.MPayBridge;
import com.netease.mpay.callback.AuthCallback;

/** Cloud play is the bridge's cloud mode; the Doulink SDK is not in this app, so an authorization fails with -1. */
public class DouYinProxy {
    private static final DouYinProxy INSTANCE = new DouYinProxy();

    public static DouYinProxy getInst() {
        return INSTANCE;
    }

    public boolean isCloud() {
        return MPayBridge.getInstance().isCloudMode();
    }

    /** Exchanges a Douyin authorization code for the account's auth info: needs the Douyin SDK, so it fails with -1. */
    public void getAuthInfoByCode(String code, final AuthCallback callback) {
        startDoulinkAuth(code, callback);
    }

    public void startDoulinkAuth(String cbgToken, final AuthCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(-1, "not support");
            }
        });
    }
}
