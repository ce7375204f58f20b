// Stand-in for the cloud-game bridge (login, authorization and payment handed to the cloud host the game streams from).
package com.netease.mpay.bridge;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.netease.mpay.BackgroundAuthenticationCallback;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.plugin.Callback;

/** The game does not run on a cloud host here: no executor is registered, and every hand-over fails. */
public class MPayBridge {
    private static final int ERR_NOT_CLOUD = -1;
    private static final MPayBridge INSTANCE = new MPayBridge();

    private Executor payExecutor;

    public interface Executor {
        void execute(String data, Callback callback);
    }

    public static MPayBridge getInstance() {
        return INSTANCE;
    }

    public boolean isCloudMode() {
        return false;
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
        post(new Runnable() {
            @Override
            public void run() {
                callback.onFailed(ERR_NOT_CLOUD, "not in cloud mode");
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
