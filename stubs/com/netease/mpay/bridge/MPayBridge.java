// Stand-in for the cloud-game bridge (login, authorization and payment handed to the cloud host the game streams from).
package com.netease.mpay.bridge;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.netease.mpay.BackgroundAuthenticationCallback;
import com.netease.mpay.MpayApi;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.plugin.Callback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game runs on no cloud host unless a run says so (hostCloudGame): then the host hands over the
 * mail login of its player and the SDK logs that player in without its screens. No pay executor is
 * registered; other hand-overs fail.
 */
public class MPayBridge {
    private static final int ERR_NOT_CLOUD = -1;
    private static final MPayBridge INSTANCE = new MPayBridge();

    private Executor payExecutor;
    private volatile String hostLogin;

    public interface Executor {
        void execute(String data, Callback callback);
    }

    public static MPayBridge getInstance() {
        return INSTANCE;
    }

    /**
     * The game streams from a cloud host whose player is signed in with the mail account (empty: no
     * one is signed in there, so the host's login misses its cookie); null: no cloud host.
     */
    public static String hostCloudGame(String ursName) {
        if (ursName == null) {
            INSTANCE.hostLogin = null;
            return "no cloud host";
        }
        try {
            String cookie = ursName.isEmpty() ? "" : "URS_SESS=" + ursName;
            INSTANCE.hostLogin = new JSONObject().put("sign", Integer.toHexString((cookie + "127.0.0.1").hashCode()))
                    .put("cookie", cookie).put("ip", "127.0.0.1")
                    .put("data", new JSONObject().put("ursname", ursName).toString()).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return INSTANCE.hostLogin;
    }

    public boolean isCloudMode() {
        return hostLogin != null;
    }

    public boolean hasPayExecutor() {
        return payExecutor != null;
    }

    public Executor getPayExecutor() {
        return payExecutor;
    }

    public boolean isSupportNCGPay() {
        return isCloudMode() && hasPayExecutor();
    }

    public boolean isWeixinAvailable() {
        return isCloudMode();
    }

    public void authorize(Activity activity, String scope, final AuthCallback callback) {
        final String login = hostLogin;
        post(new Runnable() {
            @Override
            public void run() {
                if (login == null) {
                    callback.onFailed(ERR_NOT_CLOUD, "not in cloud mode");
                } else {
                    callback.onSuccess(null, null, login);
                }
            }
        });
    }

    public void sendOrder(Activity activity, String orderInfo, final BridgeCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onFailed(ERR_NOT_CLOUD, "not in cloud mode", null);
            }
        });
    }

    public void loginInBackground(String userName, String sign, String cookie, String ip, String data, Activity activity,
            String gameId, String userId, MpayConfig config, final BackgroundAuthenticationCallback callback) {
        if (isCloudMode() && MpayApi.getInst() != null) {
            MpayApi.getInst().backgroundAuthenticateUser(sign, cookie, ip, data, callback);
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onLoginFail("not in cloud mode");
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
