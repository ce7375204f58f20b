// Stand-in for the Weibo SDK's API factory.
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;

/** Weibo is not on this device and its web sign-in is not reachable: a sign-in ends with an error. */
public class WBAPIFactory {
    private static final int ERROR_NOT_REGISTERED = -1;
    private static final int ERROR_NOT_INSTALLED = -2;

    public static IWBAPI createWBAPI(Context context) {
        return new IWBAPI() {
            private AuthInfo authInfo;

            @Override
            public void registerApp(Context context, AuthInfo authInfo) {
                this.authInfo = authInfo;
            }

            @Override
            public void authorize(Activity activity, final WbAuthListener listener) {
                final UiError error = authInfo == null || TextUtils.isEmpty(authInfo.getAppKey())
                        ? new UiError(ERROR_NOT_REGISTERED, "app not registered", null)
                        : new UiError(ERROR_NOT_INSTALLED, "Weibo is not installed", null);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(error);
                    }
                });
            }

            @Override
            public void authorizeCallback(Activity activity, int requestCode, int resultCode, Intent data) {
            }
        };
    }
}
