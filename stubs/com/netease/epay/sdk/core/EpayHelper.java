// Stand-in for the NetEase wallet (epay) SDK's entry class; no wallet here, so every payment stays unpaid.
package com.netease.epay.sdk.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.epay.sdk.base.event.EpayEvent;

/** Wallet calls; each answers through the callback on the main thread. */
public class EpayHelper {
    private static final String VERSION_NAME = "android1.0.0";

    private final EpayCallBack callBack;

    public EpayHelper(EpayCallBack callBack) {
        this.callBack = callBack;
    }

    public static String getSdkVerisonName() {
        return VERSION_NAME;
    }

    /** Opens the wallet's cashier at url; the stand-in has no wallet, so the order stays unpaid. */
    public void payByUrl(Activity activity, String url) {
        final EpayEvent event = TextUtils.isEmpty(url)
                ? new EpayEvent("PARAM_ERROR", false, "url is empty")
                : new EpayEvent("NOT_PAID", false, "wallet not available, order unpaid");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.result(event);
                }
            }
        });
    }
}
