// Stand-in for the Mostone (MoWang) sign-in SDK's entry point.
package com.mostone.open.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mostone.open.sdk.listener.MAuthListener;
import com.mostone.open.sdk.model.BeanMAuth;

/** The Mostone app is not on this device: a sign-in request answers with an error code. */
public class MAuthApi {
    private static final int RES_NOT_INSTALLED = -3;

    private MAuthApi() {
    }

    public static boolean isMostoneInstalled() {
        return false;
    }

    public static MAuthApi get(Context context) {
        return new MAuthApi();
    }

    public void sendAuth(BeanMAuth.Req req, final MAuthListener listener) {
        final BeanMAuth.Resp resp = new BeanMAuth.Resp();
        resp.resCode = RES_NOT_INSTALLED;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(resp);
            }
        });
    }
}
