// Stand-in for the ByteDance game SDK's entry point (init and service lookup).
package com.bytedance.ttgame.tob.common.host.api;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.ttgame.tob.common.host.api.callback.InitCallback;
import com.bytedance.ttgame.tob.optional.aweme.api.IAwemeService;
import com.bytedance.ttgame.tob.optional.aweme.api.callback.AwemeAuthCallback;
import com.bytedance.ttgame.tob.optional.aweme.api.responce.AuthResponse;

/**
 * Init succeeds after onCreate. The Douyin authorization service opens the Douyin app, whose answer
 * (a broadcast with "code", or "error") comes back to the callback; without the app it cannot start.
 */
public class GBCommonSDK {
    private static final String DOUYIN_PACKAGE = "com.ss.android.ugc.aweme";
    private static final String ACTION_RESULT = "com.bytedance.ttgame.tob.AWEME_AUTH_RESULT";
    private static final int AUTHORIZE_FAILED = 1;
    private static final int AUTHORIZE_STARTED = 0;
    private static final int CODE_CANCEL = -2;
    private static final int INIT_NOT_CREATED = -1;

    private static boolean created;
    private static boolean inited;

    public static void onCreate(Context context) {
        created = true;
    }

    public static boolean isInited() {
        return inited;
    }

    public static void init(Activity activity, final InitCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!created) {
                    callback.onFailed(INIT_NOT_CREATED, "GBCommonSDK.onCreate was not called");
                    return;
                }
                inited = true;
                callback.onSuccess();
            }
        });
    }

    /** Returns null for a service the stand-in does not offer. */
    public static <T> T getService(Class<T> service) {
        if (service != IAwemeService.class) {
            return null;
        }
        return service.cast(new IAwemeService() {
            @Override
            public int authorize(Activity activity, String scope, final AwemeAuthCallback callback) {
                Intent open = activity.getPackageManager().getLaunchIntentForPackage(DOUYIN_PACKAGE);
                if (open == null) {
                    return AUTHORIZE_FAILED;
                }
                final Context app = activity.getApplicationContext();
                app.registerReceiver(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context c, Intent answer) {
                        app.unregisterReceiver(this);
                        AuthResponse response = new AuthResponse();
                        response.authCode = answer.getStringExtra("code");
                        response.errorCode = response.authCode != null ? 0 : CODE_CANCEL;
                        response.errorMsg = answer.getStringExtra("error");
                        callback.onResponse(response);
                    }
                }, new IntentFilter(ACTION_RESULT), Context.RECEIVER_NOT_EXPORTED);
                open.putExtra("scope", scope).putExtra("reply", new Intent(ACTION_RESULT).setPackage(activity.getPackageName()));
                activity.startActivity(open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return AUTHORIZE_STARTED;
            }
        });
    }
}
