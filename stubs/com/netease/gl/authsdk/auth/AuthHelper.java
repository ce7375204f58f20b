// Stand-in for the GL auth SDK (an order authorized through a NetEase key app).
package com.netease.gl.authsdk.auth;

import android.app.Activity;
import android.content.Intent;

import java.util.Collections;

/** No key app is on this device: every authorization ends with one error, never a success. */
public class AuthHelper {
    private static final int ERROR_NO_KEY_APP = 1;

    public static void login(Activity activity, Intent authIntent, AuthOrderlyClearCallback callback) {
        noKeyApp(callback);
    }

    public static void login(Activity activity, String appId, String orderId, String token, String extra,
            int type, AuthOrderlyClearCallback callback) {
        noKeyApp(callback);
    }

    public static void loginInBackground(Activity activity, String appId, String orderId, String token,
            String extra, int type, AuthOrderlyClearCallback callback) {
        noKeyApp(callback);
    }

    /** Nothing was started here, so no result is ours. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data,
            AuthOrderlyClearCallback callback) {
        return false;
    }

    /** The package of the key app the intent opens. */
    public static String getKeyAppName(Intent authIntent) {
        return authIntent.getComponent() != null ? authIntent.getComponent().getPackageName()
                : String.valueOf(authIntent.getPackage());
    }

    private static void noKeyApp(AuthOrderlyClearCallback callback) {
        callback.onError(Collections.singletonList(
                new ErrorResult(ERROR_NO_KEY_APP, "no key app installed", false, false, false)));
    }
}
