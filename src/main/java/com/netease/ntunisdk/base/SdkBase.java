package com.netease.ntunisdk.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.ntsharesdk.OnShareEndListener;
import com.netease.ntsharesdk.ShareArgs;
import com.netease.ntsharesdk.ShareMgr;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A channel SDK: keeps the properties, features and the game's listeners, turns the game's nt*
 * calls into the channel's own calls (init, login, checkOrder, extendFunc...) and hands the
 * channel's results to the game. Secondary channels in sdkInstMap get init, extendFunc, game
 * login and pause/resume too.
 */
public abstract class SdkBase implements GamerInterface {
    private static final String TAG = "UniSDK Base";
    /** The share SDK's platform of each share channel code (ShareInfo.setShareChannel). */
    private static final Map<Integer, String> SHARE_PLATFORMS = Collections.singletonMap(100, "Weibo");

    public Context myCtx;
    /** Secondary channels by channel name. */
    public final Map<String, SdkBase> sdkInstMap = new LinkedHashMap<>();
    /** Extra sauth fields the channel sends with the login (setJFSauth). */
    protected final JSONObject jfSauth = new JSONObject();
    private final Set<String> loginOnlySauthKeys = new HashSet<>();
    private final Map<String, String> props = new ConcurrentHashMap<>();
    private final Map<String, Boolean> features = new ConcurrentHashMap<>();
    private volatile boolean loggedIn;

    private OnLoginDoneListener loginListener;
    private OnLogoutDoneListener logoutListener;
    private int logoutThread = 1;
    private OnOrderCheckListener orderListener;
    private int orderThread = 1;
    private OnOrderCheckListener webOrderListener;
    private int webOrderThread = 1;
    private OnShareListener shareListener;
    private int shareThread = 1;
    private OnExtendFuncListener extendListener;
    private int extendThread = 1;

    public SdkBase(Context context) {
        myCtx = context;
    }

    public abstract void init(OnFinishInitListener listener);

    public abstract void login();

    public abstract void logout();

    public abstract void checkOrder(OrderInfo orderInfo);

    public abstract void upLoadUserInfo();

    public abstract void openManager();

    public abstract String getLoginUid();

    public abstract String getLoginSession();

    public abstract String getSDKVersion();

    public abstract String getUniSDKVersion();

    /** Runs r on the main thread when callerThread is 1, else at once on this thread. */
    static void deliver(int callerThread, Runnable r) {
        if (callerThread != 1 || Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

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
        if ("DEBUG_MODE".equals(key)) {
            UniSdkUtils.isDebug = "1".equals(value);
        }
    }

    @Override
    public int getPropInt(String key, int defValue) {
        String value = props.get(key);
        if (value == null) {
            return defValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    @Override
    public void setPropInt(String key, int value) {
        setPropStr(key, String.valueOf(value));
    }

    public void setFeature(String key, boolean value) {
        features.put(key, value);
    }

    @Override
    public boolean hasFeature(String key) {
        Boolean value = features.get(key);
        return value != null && value;
    }

    @Override
    public String getPlatform() {
        return "ad";
    }

    @Override
    public String getAppChannel() {
        return getPropStr("APP_CHANNEL", getChannel());
    }

    @Override
    public String getPayChannelByPid(String pid) {
        return getChannel();
    }

    @Override
    public boolean hasLogin() {
        return loggedIn;
    }

    @Override
    public void setLoginListener(OnLoginDoneListener listener, int callerThread) {
        loginListener = listener;
        setPropInt("LOGIN_CALLER_THREAD", callerThread);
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

    /** Takes the check results of web (code scanner) orders instead of the game's order listener. */
    public void setWebOrderByCodeScannerListener(OnOrderCheckListener listener, int callerThread) {
        webOrderListener = listener;
        webOrderThread = callerThread;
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
        init(new OnFinishInitListener() {
            @Override
            public void finishInit(final int code) {
                UniSdkUtils.i(TAG, getChannel() + " finishInit: " + code);
                if (listener != null) {
                    deliver(1, new Runnable() {
                        @Override
                        public void run() {
                            listener.finishInit(code);
                        }
                    });
                }
            }
        });
        for (final Map.Entry<String, SdkBase> sub : sdkInstMap.entrySet()) {
            sub.getValue().init(new OnFinishInitListener() {
                @Override
                public void finishInit(int code) {
                    UniSdkUtils.i(TAG, sub.getKey() + " finishInit: " + code);
                }
            });
        }
    }

    @Override
    public void ntLogin() {
        genClientLoginSn();
        login();
    }

    @Override
    public void ntLogout() {
        logout();
    }

    public void ntOpenManager() {
        openManager();
    }

    @Override
    public void ntCheckOrder(OrderInfo orderInfo) {
        checkOrder(orderInfo);
    }

    /** The channel's handler of the game's extend functions; answers go out by extendFuncCall. */
    public void extendFunc(String json) {
    }

    /** A callback for the game (its methodId ends in "Callback") goes to the game's extend listener, any other call to the channels. */
    @Override
    public void ntExtendFunc(String json) {
        if (isCallback(json)) {
            extendFuncCall(json);
            return;
        }
        extendFunc(json);
        for (SdkBase sub : sdkInstMap.values()) {
            sub.extendFunc(json);
        }
    }

    private static boolean isCallback(String json) {
        try {
            return json != null && new JSONObject(json).optString("methodId").endsWith("Callback");
        } catch (JSONException e) {
            return false;
        }
    }

    @Override
    public void ntUpLoadUserInfo() {
        upLoadUserInfo();
    }

    /** Hook for the channel: the game has logged in to its server. */
    public void gameLoginSuccess() {
    }

    public void ntGameLoginSuccess() {
        gameLoginSuccess();
        for (SdkBase sub : sdkInstMap.values()) {
            sub.gameLoginSuccess();
        }
    }

    @Override
    public void handleOnPause() {
        for (SdkBase sub : sdkInstMap.values()) {
            sub.handleOnPause();
        }
    }

    @Override
    public void handleOnResume() {
        for (SdkBase sub : sdkInstMap.values()) {
            sub.handleOnResume();
        }
    }

    /** Starts a new client login serial number (property CLIENT_LOGIN_SN) for the coming login. */
    public void genClientLoginSn() {
        setPropStr("CLIENT_LOGIN_SN", UUID.randomUUID().toString().replace("-", ""));
    }

    /**
     * Adds a field to the sauth sent with the login; a field set with isLogin holds for the current
     * login only.
     */
    public void setJFSauth(String key, String value, boolean isLogin) {
        try {
            jfSauth.put(key, value);
        } catch (JSONException e) {
            UniSdkUtils.e(TAG, "setJFSauth: " + e.getMessage());
            return;
        }
        if (isLogin) {
            loginOnlySauthKeys.add(key);
        } else {
            loginOnlySauthKeys.remove(key);
        }
    }

    /** The unified client log channel, used when the channel's own log channel is off. */
    public void saveClientLog(OrderInfo orderInfo, String json) {
        UniSdkUtils.i(TAG, "clientLog " + (orderInfo == null ? "" : orderInfo.getProductId() + " ") + json);
    }

    /**
     * A share to a platform of the share SDK goes through ShareMgr; its end reaches the share listener,
     * its failure message in NT_CALLBACK_MESSAGE. Any other channel fails.
     */
    @Override
    public void ntShare(ShareInfo shareInfo) {
        String platform = SHARE_PLATFORMS.get(shareInfo.getShareChannel());
        if (platform == null || !ShareMgr.getInst().holds(platform)) {
            setPropStr("NT_CALLBACK_MESSAGE", "no share platform in channel " + getChannel());
            shareFinished(false);
            return;
        }
        ShareMgr.getInst().share(toShareArgs(shareInfo), platform, new OnShareEndListener() {
            @Override
            public void onShareEnd(String platform, int code, ShareArgs args) {
                setPropStr("NT_CALLBACK_MESSAGE", args.getFailMsg());
                shareFinished(code == 0);
            }
        });
    }

    /** The share SDK's arguments: an image as a bitmap, else by url or path; the link as url. */
    private static ShareArgs toShareArgs(ShareInfo info) {
        ShareArgs args = new ShareArgs();
        args.setValue("title", info.getTitle() == null ? "" : info.getTitle());
        args.setValue("text", info.getText() == null ? "" : info.getText());
        args.setValue("url", info.getLink());
        args.setValue("thumb_data", info.getShareThumb());
        String image = info.getImage();
        if (info.getShareBitmap() != null) {
            args.setValue("img_data", info.getShareBitmap());
        } else if (image != null && image.matches("(?i)https?://.*")) {
            args.setValue("img_url", image);
        } else {
            args.setValue("img_path", image);
        }
        return args;
    }

    @Override
    public boolean ntHasPlatform(String platform) {
        return ShareMgr.getInst().hasPlatform(platform);
    }

    @Override
    public void ntCCStartService() {
        UniSdkUtils.i(TAG, "ntCCStartService: no CC service");
    }

    @Override
    public void ntCCStopService() {
        UniSdkUtils.i(TAG, "ntCCStopService: no CC service");
    }

    @Override
    public int getCCWindowState() {
        return 0;
    }

    @Override
    public int getCCPerformance() {
        return 0;
    }

    /** The channel's login result; code 0 is success. */
    public void loginDone(final int code) {
        loggedIn = code == 0;
        final OnLoginDoneListener listener = loginListener;
        if (listener == null) {
            UniSdkUtils.e(TAG, "loginDone " + code + ": no login listener");
            return;
        }
        deliver(getPropInt("LOGIN_CALLER_THREAD", 1), new Runnable() {
            @Override
            public void run() {
                listener.loginDone(code);
            }
        });
    }

    /** The channel's logout result; code 0 is success. */
    public void logoutDone(final int code) {
        if (code == 0) {
            loggedIn = false;
            for (String key : loginOnlySauthKeys) {
                jfSauth.remove(key);
            }
            loginOnlySauthKeys.clear();
        }
        final OnLogoutDoneListener listener = logoutListener;
        if (listener != null) {
            deliver(logoutThread, new Runnable() {
                @Override
                public void run() {
                    listener.logoutDone(code);
                }
            });
        }
    }

    /** The channel's order check result; a web order goes to the code scanner's listener if set. */
    public void checkOrderDone(final OrderInfo orderInfo) {
        final OnOrderCheckListener listener;
        int thread;
        if (orderInfo.isWebPayment() && webOrderListener != null) {
            listener = webOrderListener;
            thread = webOrderThread;
        } else {
            listener = orderListener;
            thread = orderThread;
        }
        if (listener == null) {
            UniSdkUtils.e(TAG, "orderCheckDone " + orderInfo + ": no order listener");
            return;
        }
        deliver(thread, new Runnable() {
            @Override
            public void run() {
                listener.orderCheckDone(orderInfo);
            }
        });
    }

    public void shareFinished(final boolean success) {
        final OnShareListener listener = shareListener;
        if (listener != null) {
            deliver(shareThread, new Runnable() {
                @Override
                public void run() {
                    listener.onShareFinished(success);
                }
            });
        }
    }

    /** Sends a JSON answer or call of the channel to the game's extend function listener. */
    public void extendFuncCall(final String json) {
        final OnExtendFuncListener listener = extendListener;
        if (listener == null) {
            UniSdkUtils.e(TAG, "extendFuncCall " + json + ": no extend listener");
            return;
        }
        deliver(extendThread, new Runnable() {
            @Override
            public void run() {
                listener.extendFuncCall(json);
            }
        });
    }
}
