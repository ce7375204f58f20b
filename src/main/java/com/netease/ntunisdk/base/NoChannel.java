package com.netease.ntunisdk.base;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's SDK when no channel SDK is installed: keeps the properties and the listeners, and
 * answers every channel call with a failure.
 */
final class NoChannel extends SdkBase {
    private static final String TAG = "UniSDK NoChannel";
    private static final int FAILED = 1;
    private static final String REASON = "no channel SDK";

    NoChannel(Context context) {
        super(context);
    }

    @Override
    public void init(OnFinishInitListener listener) {
        UniSdkUtils.e(TAG, "ntInit: " + REASON);
        listener.finishInit(FAILED);
    }

    @Override
    public void login() {
        loginDone(FAILED);
    }

    @Override
    public void logout() {
        logoutDone(FAILED);
    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {
        orderInfo.setOrderStatus(3);
        orderInfo.setOrderErrReason(REASON);
        checkOrderDone(orderInfo);
    }

    /** Answers with the request and a result {code, msg}; a request that is no JSON gets none. */
    @Override
    public void extendFunc(String json) {
        try {
            JSONObject answer = new JSONObject(json == null ? "" : json);
            answer.put("result", new JSONObject().put("code", FAILED).put("msg", REASON));
            extendFuncCall(answer.toString());
        } catch (JSONException e) {
            UniSdkUtils.e(TAG, "ntExtendFunc: " + e.getMessage());
        }
    }

    @Override
    public void ntShare(ShareInfo shareInfo) {
        setPropStr("NT_CALLBACK_MESSAGE", REASON);
        shareFinished(false);
    }

    @Override
    public void upLoadUserInfo() {
    }

    @Override
    public void openManager() {
    }

    @Override
    public String getLoginUid() {
        return "";
    }

    @Override
    public String getLoginSession() {
        return "";
    }

    @Override
    public String getChannel() {
        return "";
    }

    @Override
    public String getSDKVersion() {
        return "";
    }

    @Override
    public String getUniSDKVersion() {
        return "";
    }
}
