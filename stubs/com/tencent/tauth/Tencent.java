// Stand-in for the QQ SDK's entry point (share to QQ friends and QZone through the QQ app).
package com.tencent.tauth;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.common.Constants;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;

/**
 * A share opens the QQ app (when it is on the device), where the person shares or cancels, and its
 * answer reaches the listener; without QQ it ends with an error. A sign-in with the QR code page
 * (KEY_QRCODE) hands back the app's QQ user (openid) with a new access token, else an error.
 */
public class Tencent {
    private static final int ERROR_NOT_INSTALLED = -6;
    private static final int ERROR_NO_PERMISSION = -1;
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final String ACTION_SHARE_RESULT = "com.tencent.tauth.SHARE_RESULT";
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
        return context.getPackageManager().getLaunchIntentForPackage(QQ_PACKAGE) != null;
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
        share(activity, "share to QQ", params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, "share to QZone", params, listener);
    }

    /** QQ shows what is shared; its answer ("code" when shared, else "error") comes back as a broadcast. */
    private void share(Activity activity, String ask, final Bundle params, final IUiListener listener) {
        Intent open = activity.getPackageManager().getLaunchIntentForPackage(QQ_PACKAGE);
        if (open == null) {
            notInstalled(listener);
            return;
        }
        final Context app = activity.getApplicationContext();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent answer) {
                app.unregisterReceiver(this);
                if (listener == null) {
                    return;
                }
                if (answer.getStringExtra("code") == null) {
                    listener.onCancel();
                    return;
                }
                try {
                    listener.onComplete(new JSONObject().put("ret", 0).put("targetUrl", params.getString("targetUrl")));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }, new IntentFilter(ACTION_SHARE_RESULT), Context.RECEIVER_NOT_EXPORTED);
        open.putExtra("app_id", appId).putExtra("ask", ask + " \"" + params.getString("title") + "\"")
                .putExtra("reply", new Intent(ACTION_SHARE_RESULT).setPackage(activity.getPackageName()));
        activity.startActivity(open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private static void notInstalled(IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(ERROR_NOT_INSTALLED, "QQ is not installed", null));
        }
    }
}
