// Stand-in for the Alipay SDK's open-auth task (account authorization and agreement signing through the Alipay app).
package com.alipay.sdk.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Map;

/**
 * Alipay is not on this device: an auth ends as not done (4000 for a bad request, else 6001). Only an
 * account auth after the harness said the person passed Alipay's identity check ({@link #certify})
 * answers 9000, with an auth code naming that identity.
 */
public class OpenAuthTask {
    private static final int CODE_BAD_REQUEST = 4000;
    private static final int CODE_CANCELLED = 6001;
    private static final int CODE_SUCCESS = 9000;
    private static String certified;

    /** The person at the phone passes Alipay's identity check as NAME with ID_NUM, for the next account auth. */
    public static String certify(String name, String idNum) {
        certified = idNum + ":" + name;
        return idNum;
    }

    public OpenAuthTask(Activity activity) {
    }

    public void execute(String scheme, BizType bizType, Map<String, String> params, final Callback callback,
            boolean showLoading) {
        final boolean bad = TextUtils.isEmpty(scheme) || bizType == null || params == null || params.isEmpty();
        final String identity = bizType == BizType.AccountAuth && !bad ? certified : null;
        certified = identity == null ? certified : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (bad) {
                    callback.onResult(CODE_BAD_REQUEST, "bad request", new Bundle());
                } else if (identity != null) {
                    Bundle result = new Bundle();
                    result.putString("auth_code", "alipay:" + identity);
                    callback.onResult(CODE_SUCCESS, "success", result);
                } else {
                    callback.onResult(CODE_CANCELLED, "Alipay is not available on this device", new Bundle());
                }
            }
        });
    }

    public enum BizType {
        AccountAuth,
        Deduct
    }

    public interface Callback {
        void onResult(int resultCode, String memo, Bundle bundle);
    }
}
