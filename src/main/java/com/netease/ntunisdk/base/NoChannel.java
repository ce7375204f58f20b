package com.netease.ntunisdk.base;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's SDK when no channel SDK is installed: keeps the properties and the listeners, and
 * answers every channel call with a failure.
 */
final class NoChannel implements GamerInterface {
    private static final String TAG = "UniSDK NoChannel";
    private static final int FAILED = 1;
    private static final String REASON = "no channel SDK";

    private final Map<String, String> props = new ConcurrentHashMap<>();
    private OnLoginDoneListener loginListener;
    private int loginThread = 1;
    private OnLogoutDoneListener logoutListener;
    private int logoutThread = 1;
    private OnOrderCheckListener orderListener;
    private int orderThread = 1;
    private OnShareListener shareListener;
    private int shareThread = 1;
    private OnExtendFuncListener extendListener;
    private int extendThread = 1;

    @Override
    public String getPropStr(String key) {
        return props.get(key);
    }

    @Override
    public String getPropStr(String key, String defValue) {
        String value = props.get(key);
        return value == null ? defValue : value;
    }

    @Override
    public void setPropStr(String key, String value) {
        if (value == null) {
            props.remove(key);
        } else {
            props.put(key, value);
        }
    }

    @Override
    public int getPropInt(String key, int defValue) {
        try {
            return Integer.parseInt(getPropStr(key, "").trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    @Override
    public void setPropInt(String key, int value) {
        setPropStr(key, String.valueOf(value));
    }

    @Override
    public boolean hasFeature(String key) {
        return false;
    }

    @Override
    public String getChannel() {
        return "";
    }

    @Override
    public String getPlatform() {
        return "ad";
    }

    @Override
    public String getAppChannel() {
        return getPropStr("APP_CHANNEL", "");
    }

    @Override
    public String getPayChannelByPid(String pid) {
        return "";
    }

    @Override
    public boolean hasLogin() {
        return false;
    }

    @Override
    public void setLoginListener(OnLoginDoneListener listener, int callerThread) {
        loginListener = listener;
        loginThread = callerThread;
    }

    @Override
    public void setLogoutListener(OnLogoutDoneListener listener, int callerThread) {
        logoutListener = listener;
        logoutThread = callerThread;
    }

    @Override
    public void setOrderListener(OnOrderCheckListener listener, int callerThread) {
        orderListener = listener;
        orderThread = callerThread;
    }

    @Override
    public void setShareListener(OnShareListener listener, int callerThread) {
        shareListener = listener;
        shareThread = callerThread;
    }

    @Override
    public void setExtendFuncListener(OnExtendFuncListener listener, int callerThread) {
        extendListener = listener;
        extendThread = callerThread;
    }

    @Override
    public void ntInit(final OnFinishInitListener listener) {
        UniSdkUtils.e(TAG, "ntInit: " + REASON);
        if (listener != null) {
            SdkBase.deliver(1, new Runnable() {
                @Override
                public void run() {
                    listener.finishInit(FAILED);
                }
            });
        }
    }

    @Override
    public void ntLogin() {
        final OnLoginDoneListener listener = loginListener;
        if (listener != null) {
            SdkBase.deliver(loginThread, new Runnable() {
                @Override
                public void run() {
                    listener.loginDone(FAILED);
                }
            });
        }
    }

    @Override
    public void ntLogout() {
        final OnLogoutDoneListener listener = logoutListener;
        if (listener != null) {
            SdkBase.deliver(logoutThread, new Runnable() {
                @Override
                public void run() {
                    listener.logoutDone(FAILED);
                }
            });
        }
    }

    @Override
    public void ntCheckOrder(final OrderInfo orderInfo) {
        orderInfo.setOrderStatus(3);
        orderInfo.setOrderErrReason(REASON);
        final OnOrderCheckListener listener = orderListener;
        if (listener != null) {
            SdkBase.deliver(orderThread, new Runnable() {
                @Override
                public void run() {
                    listener.orderCheckDone(orderInfo);
                }
            });
        }
    }

    /** Answers with the request and a result {code, msg}; a request that is no JSON gets none. */
    @Override
    public void ntExtendFunc(String json) {
        final OnExtendFuncListener listener = extendListener;
        final JSONObject answer;
        try {
            answer = new JSONObject(json == null ? "" : json);
            answer.put("result", new JSONObject().put("code", FAILED).put("msg", REASON));
        } catch (JSONException e) {
            UniSdkUtils.e(TAG, "ntExtendFunc: " + e.getMessage());
            return;
        }
        if (listener != null) {
            SdkBase.deliver(extendThread, new Runnable() {
                @Override
                public void run() {
                    listener.extendFuncCall(answer.toString());
                }
            });
        }
    }

    @Override
    public void ntShare(ShareInfo shareInfo) {
        setPropStr("NT_CALLBACK_MESSAGE", REASON);
        final OnShareListener listener = shareListener;
        if (listener != null) {
            SdkBase.deliver(shareThread, new Runnable() {
                @Override
                public void run() {
                    listener.onShareFinished(false);
                }
            });
        }
    }

    @Override
    public boolean ntHasPlatform(String platform) {
        return false;
    }

    @Override
    public void ntCCStartService() {
    }

    @Override
    public void ntCCStopService() {
    }

    @Override
    public int getCCWindowState() {
        return 0;
    }

    @Override
    public int getCCPerformance() {
        return 0;
    }

    @Override
    public void handleOnPause() {
    }

    @Override
    public void handleOnResume() {
    }
}
