// Stand-in for the QQ SDK's entry point (share to QQ friends and QZone through the QQ app).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.common.Constants;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;

/**
 * QQ is not on this device: a share ends with an error; a sign-in with the QR code page
 * (KEY_QRCODE) hands back the app's QQ user (openid) with a new access token, else an error.
 */
public class Tencent {
    private static final int ERROR_NOT_INSTALLED = -6;
    private static final int ERROR_NO_PERMISSION = -1;
    private static boolean permissionGranted;
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** The person's consent to the SDK's privacy terms, which the SDK needs before any call. */
    public static void setIsPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }

    public boolean isQQInstalled(Context context) {
        return false;
    }

    /** A sign-in ends on the main thread: by the QR code page when asked for, else QQ is missing. */
    public void login(Activity activity, final IUiListener listener, final Map<String, Object> params) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!permissionGranted) {
                    listener.onError(new UiError(ERROR_NO_PERMISSION, "privacy permission not granted", null));
                } else if (Boolean.TRUE.equals(params.get(Constants.KEY_QRCODE))) {
                    listener.onComplete(signIn());
                } else {
                    notInstalled(listener);
                }
            }
        });
    }

    private JSONObject signIn() {
        try {
            return new JSONObject().put("openid", UUID.nameUUIDFromBytes(("qq:" + appId).getBytes()).toString())
                    .put("access_token", UUID.randomUUID().toString()).put("expires_in", "7776000");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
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
