package com.netease.mpay.codescanner;

import android.app.Activity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.PaymentCallback;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.PayIntentData3;
import com.netease.mpay.pay.PayContext;
import com.netease.mpay.storage.module.AccountRecord;

/**
 * Pays the order a scanned code carries, for the account the code names, in the checkstand of
 * the configured style; the checkstand reports to the callback.
 */
class ScanCodePayHelper {
    private final Activity activity;
    private final IntentData.CommonData commonData;

    ScanCodePayHelper(Activity activity, String userType, String gameId, MpayConfig config) {
        this.activity = activity;
        this.commonData = new IntentData.CommonData(gameId, userType, config);
    }

    void pay(String orderId, String deviceId, AccountRecord account, Integer requestCode, PaymentCallback callback) {
        PayContext.getInstance().init(activity, commonData.gameId, commonData.gameId, commonData.config);
        ActivityLauncher.start(activity, PayContext.getSelectChannelActivity(),
                new PayIntentData3(commonData, account.uid, orderId, callback),
                new ActivityLauncher.LaunchOptions(true), requestCode);
    }
}
