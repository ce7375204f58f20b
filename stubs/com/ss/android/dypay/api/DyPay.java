// Stand-in for the Douyin pay SDK.
package com.ss.android.dypay.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/** Douyin is not on this device: every payment fails and the order stays unpaid. */
public class DyPay {
    private static final String RESULT_FAILED = "2";
    private static String appId;

    public DyPay(Activity activity) {
    }

    public static void setAppId(String id) {
        appId = id;
    }

    public void pay(Map<String, String> payParams, final IDyPayResultCallback callback, boolean showLoading) {
        final Map<String, String> result = new HashMap<>();
        result.put("resultCode", RESULT_FAILED);
        result.put("errorMsg", appId == null || appId.isEmpty() ? "app id not set" : "Douyin is not installed");
        result.put("extraParams", "");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
