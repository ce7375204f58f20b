// Stand-in for the YiDun one-pass (carrier) login SDK.
package com.netease.nis.quicklogin;

import android.content.Context;
import android.text.TextUtils;

import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

import java.util.UUID;

/**
 * One-pass login asks the carrier's gateway for the number of the SIM in use. The SIM is the one
 * {@link #insertSim} puts in (none at first): without it the network is unknown and every request
 * fails at once. With it the prefetch gives the masked number, and the gateway's access token names
 * the number to the account server ("carrier:NUMBER:NONCE"). Answers come on the caller's thread.
 */
public class QuickLogin {
    public static final int NETWORK_UNKNOWN = 0;
    private static final int NETWORK_MOBILE = 1;
    private static final String SDK_VERSION = "0-standin";
    private static final int ERROR_NO_KEY = -1;
    private static final int ERROR_NO_CARRIER = -2;
    private static QuickLogin instance;
    private static String simNumber;

    private final String businessId;
    private int prefetchTimeoutSeconds;
    private boolean prefetched;

    private QuickLogin(String businessId) {
        this.businessId = businessId;
    }

    /** The device's SIM card of this mobile number (null: none); returns the number. */
    public static synchronized String insertSim(String mobile) {
        simNumber = mobile;
        return mobile;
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

    /** The carrier network type as the SDK numbers it: a mobile carrier with a SIM, else unknown. */
    public int checkNetWork(Context context) {
        return simNumber == null ? NETWORK_UNKNOWN : NETWORK_MOBILE;
    }

    public boolean isPreLoginResultValid() {
        return prefetched && simNumber != null;
    }

    public void prefetchMobileNumber(QuickLoginPreMobileListener listener) {
        String ydToken = UUID.randomUUID().toString();
        if (TextUtils.isEmpty(businessId)) {
            listener.onGetMobileNumberError(ydToken, ERROR_NO_KEY, "business id is empty");
        } else if (simNumber == null) {
            listener.onGetMobileNumberError(ydToken, ERROR_NO_CARRIER, "no carrier network");
        } else {
            prefetched = true;
            listener.onGetMobileNumberSuccess(ydToken, simNumber.substring(0, 3) + "****" + simNumber.substring(simNumber.length() - 4));
        }
    }

    public void onePass(QuickLoginTokenListener listener) {
        String ydToken = UUID.randomUUID().toString();
        if (TextUtils.isEmpty(businessId)) {
            listener.onGetTokenError(ydToken, ERROR_NO_KEY, "business id is empty");
        } else if (simNumber == null) {
            listener.onGetTokenError(ydToken, ERROR_NO_CARRIER, "no carrier network");
        } else {
            listener.onGetTokenSuccess(ydToken, "carrier:" + simNumber + ":" + UUID.randomUUID());
        }
    }
}
