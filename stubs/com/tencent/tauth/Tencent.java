// Stand-in for the QQ SDK's entry point (share to QQ friends and QZone through the QQ app).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

/** QQ is not on this device: a share or a sign-in ends with an error. */
public class Tencent {
    private static final int ERROR_NOT_INSTALLED = -6;
    private static final int ERROR_NO_PERMISSION = -1;
    private static boolean permissionGranted;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /** The person's consent to the SDK's privacy terms, which the SDK needs before any call. */
    public static void setIsPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }

    public boolean isQQInstalled(Context context) {
        return false;
    }

    /** A sign-in (by the app or its QR code page) cannot run here: it ends with an error on the main thread. */
    public void login(Activity activity, final IUiListener listener, Map<String, Object> params) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!permissionGranted) {
                    listener.onError(new UiError(ERROR_NO_PERMISSION, "privacy permission not granted", null));
                } else {
                    notInstalled(listener);
                }
            }
        });
    }

    /** The stand-in starts no QQ activity, so no result is its to take. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        notInstalled(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        notInstalled(listener);
    }

    private static void notInstalled(IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(ERROR_NOT_INSTALLED, "QQ is not installed", null));
        }
    }
}
