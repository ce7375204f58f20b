// Stand-in for the ByteDance game SDK's entry point (init and service lookup).
package com.bytedance.ttgame.tob.common.host.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.ttgame.tob.common.host.api.callback.InitCallback;
import com.bytedance.ttgame.tob.optional.aweme.api.IAwemeService;
import com.bytedance.ttgame.tob.optional.aweme.api.callback.AwemeAuthCallback;

/** Init succeeds after onCreate; the Douyin authorization service then reports that Douyin is not installed. */
public class GBCommonSDK {
    private static final int AUTHORIZE_FAILED = 1;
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
            public int authorize(Activity activity, String scope, AwemeAuthCallback callback) {
                return AUTHORIZE_FAILED;
            }
        });
    }
}
