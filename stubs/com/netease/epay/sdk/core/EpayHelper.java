// Stand-in for the NetEase wallet (epay) SDK's entry class; no wallet here, so every payment stays unpaid.
package com.netease.epay.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.epay.sdk.base.event.EpayEvent;

/**
 * Wallet calls; each answers through the callback on the main thread. A call that needs the user, platform and
 * session answers PARAM_ERROR until they are set; otherwise the wallet is not available and nothing is paid.
 */
public class EpayHelper {
    private static final String VERSION_NAME = "android1.0.0";
    private static final int BIZ_PAY = 802;
    private static final int BIZ_ADD_CARD = 803;
    private static final int BIZ_OPEN_PASSWD_FREE_PAY = 962;
    private static final int BIZ_PASSWD_FREE_PAY = 963;

    private static UserCredentials user;
    private static String platformId;
    private static String sessionId;
    private static String bizParamInfo;
    private static int screenOrientation;

    private final EpayCallBack callBack;

    public EpayHelper(EpayCallBack callBack) {
        this.callBack = callBack;
    }

    public static String getSdkVerisonName() {
        return VERSION_NAME;
    }

    public static void configureScreenOrientation(int orientation) {
        screenOrientation = orientation;
    }

    public static void initUser(UserCredentials credentials) {
        user = credentials;
    }

    public static void initPlatform(String id, String time, String sign) {
        platformId = TextUtils.isEmpty(time) || TextUtils.isEmpty(sign) ? null : id;
    }

    public static void initSession(String id, String time) {
        sessionId = TextUtils.isEmpty(time) ? null : id;
    }

    public static void initBizParamInfo(String info) {
        bizParamInfo = info;
    }

    /** Loads the wallet's H5 pages ahead of use; there are none here. */
    public static void h5cPreload(Context context) {
    }

    /** Opens the wallet's cashier at url; the stand-in has no wallet, so the order stays unpaid. */
    public void payByUrl(Activity activity, String url) {
        final EpayEvent event = TextUtils.isEmpty(url)
                ? new EpayEvent("PARAM_ERROR", false, "url is empty")
                : new EpayEvent("NOT_PAID", false, "wallet not available, order unpaid");
        answer(callBack, event);
    }

    public void pay(Activity activity, String orderId, String payExtra) {
        answer(callBack, walletEvent(BIZ_PAY, orderId));
    }

    public void fakeUnionPay(Activity activity, String orderId) {
        answer(callBack, walletEvent(BIZ_PAY, orderId));
    }

    public void passwdFreePay(Activity activity, String orderId) {
        answer(callBack, walletEvent(BIZ_PASSWD_FREE_PAY, orderId));
    }

    public void openPasswdFreePay(Activity activity) {
        answer(callBack, walletEvent(BIZ_OPEN_PASSWD_FREE_PAY, null));
    }

    public void addCard(Activity activity, boolean needPassword, String bankId) {
        answer(callBack, walletEvent(BIZ_ADD_CARD, null));
    }

    /** Pays an order of the unified checkout (no user session needed). */
    public static void uePay(Activity activity, String ueOrderId, String extra, EpayCallBack callBack) {
        EpayEvent event = TextUtils.isEmpty(ueOrderId)
                ? new EpayEvent("PARAM_ERROR", false, "order id is empty")
                : new EpayEvent("NOT_PAID", false, "wallet not available, order unpaid");
        event.biztype = BIZ_PAY;
        answer(callBack, event);
    }

    /** orderId: the order a payment is for, or null for a call that pays nothing. */
    private static EpayEvent walletEvent(int biztype, String orderId) {
        EpayEvent event;
        if (user == null || !user.isValid() || platformId == null || sessionId == null) {
            event = new EpayEvent("PARAM_ERROR", false, "user, platform or session not set");
        } else if (orderId != null && orderId.isEmpty()) {
            event = new EpayEvent("PARAM_ERROR", false, "order id is empty");
        } else {
            event = new EpayEvent("NOT_PAID", false, "wallet not available, nothing paid");
        }
        event.biztype = biztype;
        return event;
    }

    private static void answer(final EpayCallBack callBack, final EpayEvent event) {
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
