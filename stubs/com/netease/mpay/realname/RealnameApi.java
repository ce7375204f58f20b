// Stand-in for the real-name SDK's API (its screens, com.netease.mpay.realname.activity.BaseActivity, are not in this app).
package com.netease.mpay.realname;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** The real-name SDK is absent: a verify ends with status -2 and an age check as not supported. */
public class RealnameApi {
    final String appKey;
    final String sdkVersion;
    final String channel;

    RealnameApi(String appKey, String sdkVersion, String channel) {
        this.appKey = appKey;
        this.sdkVersion = sdkVersion;
        this.channel = channel;
    }

    public void verify(Activity activity, String msg, final RealnameCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onVerifyApiFinish(new VerifyResult(-2));
            }
        });
    }

    public void detectAge(Activity activity, String msg, final RealnameCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAgeApiFinish(new AgeResult(AgeResult.RESULT_DEVICE_NOT_SUPPORT, null, "real-name SDK not available"));
            }
        });
    }
}
