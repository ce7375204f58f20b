package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.netease.mpay.AuthenticationCallback;
import com.netease.mpay.MpayApi;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.PaymentCallback;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.QrCodeScannerCallback;
import com.netease.mpay.ServerAddress;
import com.netease.mpay.User;
import com.netease.mpay.server.response.RoleUploadResponse;
import com.netease.mpay.task.RoleUploadTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.net.UrlUtils;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.HTTPCallback;
import com.netease.ntunisdk.netease.AasExitGameForwarder;
import com.netease.ntunisdk.netease.CheckstandUtils;
import com.netease.ntunisdk.netease.CreateIndexCallback;
import com.netease.ntunisdk.netease.NeteaseWebPaySdk;
import com.netease.ntunisdk.netease.QrRealnameProcessor;
import com.netease.ntunisdk.utils.NeteaseUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's own channel: login, logout, pay and the account services through mpay (MpayApi).
 * The extend functions' answers are built by one callback class per call, named after it
 * (e.g. UrsPidReply).
 */
public class SdkNetease extends NeteaseWebPaySdk {
    private static final String TAG = "UniSDK netease";
    private static final String CHANNEL = "netease";
    private static final String SDK_VERSION = "1.0";
    private static SdkNetease inst;

    private MpayApi mpay;
    private User user;
    /** The index of the web order being checked (the last index code scanned). */
    private String webIndex;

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
        onUiThread(() -> {
            if (mpay == null) {
                UniSdkUtils.d(TAG, "login before init");
                loginDone(1);
            } else {
                mpay.authenticateUser(new LoginCallback(), null);
            }
        });
    }

    @Override
    public void logout() {
        onUiThread(() -> {
            mpay.logout();
            user = null;
            setPropStr("UIN", null);
            setPropStr("SESSION", null);
            setPropStr("REAL_NAME_VERIFIED", null);
            logoutDone(0);
        });
    }

    /**
     * A web order (from a scanned index) pays the index's order; index pay indexes the order on the
     * server first (CreateIndexCallback then pays the index); any other order is paid at once.
     */
    @Override
    public void checkOrder(OrderInfo orderInfo) {
        CheckstandUtils.currentPayInfo = new CheckstandUtils.OrderPayInfo(orderInfo);
        if (orderInfo.isWebPayment()) {
            orderInfo.setOrderId(webIndex);
            startPay(orderInfo);
        } else if (CheckstandUtils.currentPayInfo.isQrIndexPay) {
            createIndex(orderInfo);
        } else {
            startPay(orderInfo);
        }
    }

    /** The order's data for another device (Base64 of its JSON) and that text's MD5, sent to the index server. */
    private void createIndex(OrderInfo order) {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", getPropStr("UIN")).put("pid", order.getProductId()).put("count", order.getCount())
                    .put("serverid", getPropStr("USERINFO_HOSTID", "")).put("roleid", getPropStr("USERINFO_UID", ""))
                    .put("rolename", getPropStr("USERINFO_NAME", "")).put("source_platform", getPlatform())
                    .put("source_app_channel", getAppChannel());
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, "createIndex JSONException:" + e.getMessage());
        }
        String data = Base64.encodeToString(json.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        send(ServerAddress.getApiPrefix() + "/api/index/create", "game_id=" + Uri.encode(getPropStr("JF_GAMEID"))
                + "&data=" + Uri.encode(data) + "&md5=" + NeteaseUtils.stringMD5(data.getBytes()), new CreateIndexCallback(this, order));
    }

    /**
     * A code the scanner read: an index code (its URL, on the api server, names the index and the MD5
     * of its data) is queried and its order checked as a web order; any other code goes to mpay.
     */
    public void onCodeScanned(String code, QrCodeScannerCallback callback) {
        Uri uri = Uri.parse(code.trim());
        String index = uri.isHierarchical() ? uri.getQueryParameter("index") : null;
        String md5 = uri.isHierarchical() ? uri.getQueryParameter("md5") : null;
        Uri api = Uri.parse(ServerAddress.getApiPrefix());
        if (TextUtils.isEmpty(index) || TextUtils.isEmpty(md5) || !TextUtils.equals(uri.getScheme(), api.getScheme())
                || !TextUtils.equals(uri.getEncodedAuthority(), api.getEncodedAuthority())) {
            onUiThread(() -> mpay.handleScanCode(code, callback));
            return;
        }
        webIndex = index;
        send(code.trim(), null, new IndexQueryCallback(index, md5));
    }

    /** Sends a request off the UI thread (a form: POST, else GET); the reply's body, even an error's, goes to the callback. */
    private static void send(String url, String form, HTTPCallback callback) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            String body = null;
            String error = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                if (form != null) {
                    connection.setDoOutput(true);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(form.getBytes(StandardCharsets.UTF_8));
                    }
                }
                int status = connection.getResponseCode();
                error = status / 100 == 2 ? null : "HTTP " + status;
                InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
                body = in == null ? null : new String(UrlUtils.readStream(in), StandardCharsets.UTF_8);
            } catch (IOException e) {
                error = e.toString();
            }
            callback.processResult(body, error);
        });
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

    /** A web order's result: the scanner's listener is done, and the game hears the result. */
    @Override
    public void notifyOrderResult(String index, String storeIndex, OrderInfo info) {
        setWebOrderByCodeScannerListener(null, 1);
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

    /** Uploads the role the game set in the USERINFO_* props to mpay; the result of an upload shows as a toast. */
    @Override
    public void upLoadUserInfo() {
        Map<String, String> role = new HashMap<>();
        String[][] keys = {{"role_id", "USERINFO_UID"}, {"role_name", "USERINFO_NAME"}, {"role_level", "USERINFO_GRADE"},
                {"host_id", "USERINFO_HOSTID"}, {"host_name", "USERINFO_HOSTNAME"}};
        for (String[] key : keys) {
            String value = getPropStr(key[1]);
            if (!TextUtils.isEmpty(value)) {
                role.put(key[0], value);
            }
        }
        onUiThread(() -> mpay.uploadUserInfo(role, new RoleUploadTask.RoleUploadListener() {
            @Override
            public void onUploadSuccess(RoleUploadResponse response, String message) {
                if (response != null) {
                    Toast.makeText(myCtx, message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onUploadError(TaskCallback.TaskError error, String reason, String message) {
                Toast.makeText(myCtx, reason, Toast.LENGTH_SHORT).show();
            }
        }));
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
                mpay.showUCDynamicEntry(new ShowUCDynamicEntryReply(this, obj));
                break;
            case "getDeviceTicket":
                mpay.getDeviceTicket(new DeviceTicketReply(this, obj));
                break;
            case "realnameVerify":
                mpay.showRealnameDialog(new RealnameVerifyReply(this, obj), obj.optBoolean("allowSkip", true), obj.optString("message", null), null);
                break;
            case "realnameAgeDetect":
                mpay.realnameAgeDetect(obj.optString("tag"), obj.optString("title"), null, new RealnameAgeDetectReply(this, obj));
                break;
            case "getUrsPid":
                mpay.getUrsPid(new UrsPidReply(this, obj));
                break;
            case "getUrsLoginTicket":
                mpay.getUrsLoginTicket(obj.optBoolean("useCache", true), new UrsLoginTicketReply(this, obj));
                break;
            case "getUrsAuthInfo":
                mpay.getUrsAuthInfo(new UrsAuthInfoReply(this, obj.optString("ursToken"), obj));
                break;
            case "getSignStatus":
                mpay.getSignStatus(obj.optString("signChannel"), new SignStatusReply(this, obj));
                break;
            case "signChannel":
                mpay.signChannel(obj.optString("signChannel"), new SignChannelReply(this, obj));
                break;
            case "epayBindCard":
                mpay.epayBindCard(new EpayBindCardReply(this, obj));
                break;
            case "loginBySdkUid":
                mpay.loginBySdkUid(obj.optString("sdkUid"), new LoginBySdkUidReply(this, obj));
                break;
            case "initMpayDev":
                mpay.initMpayDev(new InitMpayDevReply(this, obj));
                break;
            case "loadMpaySession":
                mpay.loadMpaySession(new LoadMpaySessionReply(this, obj));
                break;
            case "getDouYinAuthInfoByCode":
                mpay.getDouYinAuthInfoByCode(obj.optString("code"), new DouYinAuthInfoReply(this, obj));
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
            if (u.extraUnisdkData != null) {
                QrRealnameProcessor.processQrExtraData(new JSONObject(Collections.singletonMap("extra_unisdk_data", u.extraUnisdkData)));
            }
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
            setPropStr("UIN", null);
            setPropStr("SESSION", null);
            logoutDone(0);
        }

        @Override
        public void onCheckResult(boolean networkError, boolean needRealName) {
            SdkNetease.this.onCheckResult(networkError, needRealName);
        }

        @Override
        public void onReachAASTimeout() {
            extendFuncCall(new JSONObject(Collections.singletonMap("methodId", "onReachAASTimeout")).toString());
        }

        @Override
        public void onAASLeftTime(boolean isForceAlert, long leftTime) {
            Map<String, Object> event = new HashMap<>();
            event.put("methodId", "onAASLeftTime");
            event.put("isForceAlert", isForceAlert);
            event.put("leftTime", leftTime);
            extendFuncCall(new JSONObject(event).toString());
        }

        @Override
        public void onRealNameVerified() {
            setPropInt("REAL_NAME_VERIFIED", 2);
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
