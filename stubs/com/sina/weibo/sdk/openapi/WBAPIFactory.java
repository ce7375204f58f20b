// Stand-in for the Weibo SDK's API factory.
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;

import java.util.UUID;

/**
 * Weibo is not on this device: a sign-in of a registered app goes through its web page and hands
 * back the app's Weibo user (uid) with a new access token; an app with no key ends with an error.
 */
public class WBAPIFactory {
    private static final int ERROR_NOT_REGISTERED = -1;

    public static IWBAPI createWBAPI(Context context) {
        return new IWBAPI() {
            private AuthInfo authInfo;

            @Override
            public void registerApp(Context context, AuthInfo authInfo) {
                this.authInfo = authInfo;
            }

            @Override
            public void authorize(Activity activity, final WbAuthListener listener) {
                final String appKey = authInfo == null ? null : authInfo.getAppKey();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(appKey)) {
                            listener.onError(new UiError(ERROR_NOT_REGISTERED, "app not registered", null));
                            return;
                        }
                        Oauth2AccessToken token = new Oauth2AccessToken(UUID.randomUUID().toString(), "2592000");
                        token.setUid(String.valueOf(Math.abs(("weibo:" + appKey).hashCode())));
                        listener.onComplete(token);
                    }
                });
            }

            @Override
            public void authorizeCallback(Activity activity, int requestCode, int resultCode, Intent data) {
            }
        };
    }
}
