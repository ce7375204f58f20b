// Stand-in for the Mostone (MoWang) sign-in SDK's entry point.
package com.mostone.open.sdk;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.mostone.open.sdk.listener.MAuthListener;
import com.mostone.open.sdk.model.BeanMAuth;

/**
 * A sign-in request opens the Mostone app, whose answer (a broadcast with "code", or "error")
 * comes back to the listener; without the app the listener hears a not-installed code.
 */
public class MAuthApi {
    private static final String APP_PACKAGE = "com.mostone.app";
    private static final String ACTION_RESULT = "com.mostone.open.sdk.AUTH_RESULT";
    private static final int RES_CANCEL = -2;
    private static final int RES_NOT_INSTALLED = -3;

    private final Context context;

    private MAuthApi(Context context) {
        this.context = context;
    }

    public static boolean isMostoneInstalled() {
        try {
            Application app = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return app != null && app.getPackageManager().getLaunchIntentForPackage(APP_PACKAGE) != null;
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    public static MAuthApi get(Context context) {
        return new MAuthApi(context);
    }

    public void sendAuth(BeanMAuth.Req req, final MAuthListener listener) {
        Intent open = context.getPackageManager().getLaunchIntentForPackage(APP_PACKAGE);
        if (open == null) {
            final BeanMAuth.Resp resp = new BeanMAuth.Resp();
            resp.resCode = RES_NOT_INSTALLED;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onResult(resp);
                }
            });
            return;
        }
        final Context app = context.getApplicationContext();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent answer) {
                app.unregisterReceiver(this);
                BeanMAuth.Resp resp = new BeanMAuth.Resp();
                resp.authCode = answer.getStringExtra("code");
                resp.resCode = resp.authCode != null ? 0 : RES_CANCEL;
                listener.onResult(resp);
            }
        }, new IntentFilter(ACTION_RESULT), Context.RECEIVER_NOT_EXPORTED);
        open.putExtra("reply", new Intent(ACTION_RESULT).setPackage(context.getPackageName()));
        context.startActivity(open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
