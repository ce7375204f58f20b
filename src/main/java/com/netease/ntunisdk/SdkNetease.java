package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;

import com.netease.mpay.AuthenticationCallback;
import com.netease.mpay.MpayApi;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.PaymentCallback;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.User;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.netease.AasExitGameForwarder;
import com.netease.ntunisdk.netease.CheckstandUtils;
import com.netease.ntunisdk.netease.NeteaseWebPaySdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's own channel: login, logout, pay and the account services through mpay (MpayApi).
 * The extend functions' answers are built by the SdkNetease$NN callbacks (one per call, created
 * by name, so that no anonymous class of this file takes their names).
 *
 * DRAFT (/tmp/mpayfacade): compiles once MpayApi and the netease package do.
 */
public class SdkNetease extends NeteaseWebPaySdk {
    private static final String TAG = "UniSDK netease";
    private static final String CHANNEL = "netease";
    private static final String SDK_VERSION = "1.0";
    private static SdkNetease inst;

    private MpayApi mpay;
    private User user;

    public SdkNetease(Context context) {
        super(context);
        inst = this;
    }

    public static SdkNetease getInst() {
        return inst;
    }

    @Override
    public void init(OnFinishInitListener listener) {
        super.init(listener);
        onUiThread(() -> {
            MpayConfig config = new MpayConfig();
            config.mScreenOrientation = getPropInt("SCR_ORIENTATION", 0);
            mpay = new MpayApi((Activity) myCtx, getPropStr("JF_GAMEID"), CHANNEL, config);
            mpay.setAasExitGameCallback(new AasExitGameForwarder(this));
            applyAasConfig();
            listener.finishInit(0);
        });
    }

    /** mpay runs on the game activity's UI thread; the game calls from its engine thread. */
    private void onUiThread(Runnable r) {
        ((Activity) myCtx).runOnUiThread(r);
    }

    @Override
    public void login() {
        onUiThread(() -> mpay.authenticateUser(new LoginCallback(), null));
    }

    @Override
    public void logout() {
        onUiThread(() -> {
            mpay.logout();
            user = null;
            logoutDone(0);
        });
    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {
        CheckstandUtils.currentPayInfo = new CheckstandUtils.OrderPayInfo(orderInfo);
        startPay(orderInfo);
    }

    @Override
    public void startPay(OrderInfo info) {
        onUiThread(() -> mpay.pay(info.getOrderId(), new PayResult(info), null));
    }

    /** mpay's pay result, reported to the game as the order's check result (status 2 paid, 3 failed). */
    private class PayResult implements PaymentCallback {
        private final OrderInfo order;

        PayResult(OrderInfo order) {
            this.order = order;
        }

        @Override
        public void onFinish(int result, PaymentResult paymentResult, PayData data) {
            order.setOrderStatus(result == 0 ? 2 : 3);
            order.setOrderErrReason(String.valueOf(paymentResult));
            checkOrderDone(order);
        }
    }

    @Override
    public void onOrderFailed(OrderInfo info) {
        checkOrderDone(info);
    }

    @Override
    public void notifyOrderResult(String index, String storeIndex, OrderInfo info) {
        checkOrderDone(info);
    }

    @Override
    public String getLoginUid() {
        return user == null ? null : user.uid;
    }

    @Override
    public String getLoginSession() {
        return user == null ? null : user.token;
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public String getSDKVersion() {
        return SDK_VERSION;
    }

    @Override
    public String getUniSDKVersion() {
        return SDK_VERSION;
    }

    /** Routes the game's extend functions to mpay; aas ones are the base class's. */
    @Override
    public void extendFunc(String json) {
        super.extendFunc(json);
        JSONObject obj;
        try {
            obj = new JSONObject(json);
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, "extendFunc JSONException:" + e.getMessage());
            return;
        }
        onUiThread(() -> callMpay(obj));
    }

    private void callMpay(JSONObject obj) {
        switch (obj.optString("methodId")) {
            case "showUCDynamicEntry":
                mpay.showUCDynamicEntry(new SdkNetease$19(this, obj));
                break;
            case "getDeviceTicket":
                mpay.getDeviceTicket(new SdkNetease$21(this, obj));
                break;
            case "realnameVerify":
                mpay.showRealnameDialog(new SdkNetease$24(this, obj), obj.optBoolean("allowSkip", true), getLoginSession(), null);
                break;
            case "realnameAgeDetect":
                mpay.realnameAgeDetect(obj.optString("tag"), obj.optString("title"), null, new SdkNetease$25(this, obj));
                break;
            case "getUrsPid":
                mpay.getUrsPid(new SdkNetease$26(this, obj));
                break;
            case "getUrsLoginTicket":
                mpay.getUrsLoginTicket(obj.optBoolean("useCache", true), new SdkNetease$28(this, obj));
                break;
            case "getUrsAuthInfo":
                mpay.getUrsAuthInfo(new SdkNetease$29(this, obj.optString("ursToken"), obj));
                break;
            case "getSignStatus":
                mpay.getSignStatus(obj.optString("signChannel"), new SdkNetease$30(this, obj));
                break;
            case "signChannel":
                mpay.signChannel(obj.optString("signChannel"), new SdkNetease$31(this, obj));
                break;
            case "epayBindCard":
                mpay.epayBindCard(new SdkNetease$33(this, obj));
                break;
            case "loginBySdkUid":
                mpay.loginBySdkUid(obj.optString("sdkUid"), new SdkNetease$34(this, obj));
                break;
            case "initMpayDev":
                mpay.initMpayDev(new SdkNetease$35(this, obj));
                break;
            case "loadMpaySession":
                mpay.loadMpaySession(obj.optString("session"), new SdkNetease$36(this, obj));
                break;
            case "getDouYinAuthInfoByCode":
                mpay.getDouYinAuthInfoByCode(obj.optString("code"), new SdkNetease$37(this, obj));
                break;
            default:
                break;
        }
    }

    /** Answers a failed extend function: errCode and errMsg in the request, sent back whole. */
    void notifyFailure(JSONObject obj, int code, String msg, String tag) {
        UniSdkUtils.d(TAG, tag + " failed: " + code + ", " + msg);
        try {
            obj.putOpt("errCode", code);
            obj.putOpt("errMsg", msg);
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, tag + " JSONException:" + e.getMessage());
        }
        extendFuncCall(obj.toString());
    }

    /** mpay's login events, turned into the UniSDK's login and logout results. */
    private class LoginCallback implements AuthenticationCallback {
        @Override
        public void onLoginSuccess(User u) {
            user = u;
            setPropStr("UIN", u.uid);
            setPropStr("SESSION", u.token);
            setPropStr("DEVICE_ID", u.devId);
            loginDone(0);
        }

        @Override
        public void onLoginFailed(int code, String message, LoginData loginData) {
            UniSdkUtils.d(TAG, "login failed: " + code + ", " + message);
            loginDone(code);
        }

        @Override
        public void onLogout(String message, boolean relogin) {
            user = null;
            logoutDone(0);
        }

        @Override
        public void onCheckResult(boolean networkError, boolean needRealName) {
            SdkNetease.this.onCheckResult(networkError, needRealName);
        }

        @Override
        public void onReachAASTimeout() {
        }

        @Override
        public void onAASLeftTime(boolean isForceAlert, long leftTime) {
        }

        @Override
        public void onRealNameVerified() {
            setPropInt("REAL_NAME_VERIFIED", 0);
        }

        @Override
        public void onDialogFinish() {
        }

        @Override
        public void onGuestBindSuccess(User u) {
            isGuestBind = true;
            onLoginSuccess(u);
            isGuestBind = false;
        }
    }
}
