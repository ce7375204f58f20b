// Stand-in for the YiDun one-pass (carrier) login SDK.
package com.netease.nis.quicklogin;

import android.content.Context;
import android.text.TextUtils;

import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

/**
 * One-pass login asks the carrier's gateway over mobile data; there is no carrier network here, so every
 * prefetch and token request fails at once (on the caller's thread) and no prefetch result is ever valid.
 */
public class QuickLogin {
    public static final int NETWORK_UNKNOWN = 0;
    private static final String SDK_VERSION = "0-standin";
    private static final int ERROR_NO_KEY = -1;
    private static final int ERROR_NO_CARRIER = -2;
    private static QuickLogin instance;

    private final String businessId;
    private int prefetchTimeoutSeconds;

    private QuickLogin(String businessId) {
        this.businessId = businessId;
    }

    public static synchronized QuickLogin getInstance(Context context, String businessId) {
        if (instance == null || !TextUtils.equals(instance.businessId, businessId)) {
            instance = new QuickLogin(businessId);
        }
        return instance;
    }

    public static synchronized QuickLogin getInstance() {
        if (instance == null) {
            instance = new QuickLogin(null);
        }
        return instance;
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }

    public void setPrefetchNumberTotalTimeout(int seconds) {
        this.prefetchTimeoutSeconds = seconds;
    }

    /** The carrier network type as the SDK numbers it; always unknown here. */
    public int checkNetWork(Context context) {
        return NETWORK_UNKNOWN;
    }

    public boolean isPreLoginResultValid() {
        return false;
    }

    public void prefetchMobileNumber(QuickLoginPreMobileListener listener) {
        if (TextUtils.isEmpty(businessId)) {
            listener.onGetMobileNumberError(null, ERROR_NO_KEY, "business id is empty");
        } else {
            listener.onGetMobileNumberError(null, ERROR_NO_CARRIER, "no carrier network");
        }
    }

    public void onePass(QuickLoginTokenListener listener) {
        if (TextUtils.isEmpty(businessId)) {
            listener.onGetTokenError(null, ERROR_NO_KEY, "business id is empty");
        } else {
            listener.onGetTokenError(null, ERROR_NO_CARRIER, "no carrier network");
        }
    }
}
