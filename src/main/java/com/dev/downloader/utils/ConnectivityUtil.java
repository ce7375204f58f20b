/*
 * Reports whether a network, or an unmetered link, is usable, based on one ConnectivityManager
 * captured by init. init must run first. Until then manager is null, so isNetworkAvailable reports
 * true while both Wi-Fi checks report false. The frequent checks read UniBaseUtil's network info
 * JSON first and use the manager only when that read or parse throws. A callback registered in
 * init passes network events to NetworkTimeoutRetryUtil and to the client Worker.
 */
package com.dev.downloader.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.text.TextUtils;

import com.dev.downloader.thread.Worker;

import org.json.JSONObject;

public class ConnectivityUtil {
    /**
     * Set only by init. The null check there stops repeat calls from registering a second
     * callback.
     */
    private static ConnectivityManager manager = null;

    public static void init(Context context) {
        if (manager == null) {
            manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    LogUtil.i(TAG, "network onAvailable: " + network + ", " + manager.isActiveNetworkMetered());
                    // For each newly available network, the retry helper is asked to schedule a
                    // delayed network check against the manager.
                    NetworkTimeoutRetryUtil.getInstance().delayNetworkCheck(manager);
                }

                @Override
                public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
                    super.onLinkPropertiesChanged(network, linkProperties);
                    LogUtil.i(TAG, "network onLinkPropertiesChanged: " + network + "," + linkProperties);
                    // A link property change is posted as message -206 to the client Worker, whose
                    // handler acts on it.
                    Worker.getClientInstance().sendEmptyMessage(-206);
                }
            };

            // An unconfigured NetworkRequest is used, so the callback applies no transport filter.
            // manager is assigned above before this call, so the callback can always read it.
            manager.registerNetworkCallback(new NetworkRequest.Builder().build(), networkCallback);
        }
    }

    private static boolean isNetworkAvailable() {
        if (manager != null) {
            NetworkInfo info = manager.getActiveNetworkInfo();
            return null != info && info.isAvailable();
        }
        // Without a manager this reports available, so callers are not held back before init.
        return true;
    }

    public static boolean isNetworkAvailableFrequently() {
        try {
            // A blank string counts as connected. A JSON object that lacks isConnected reads as
            // false through optBoolean, so it reports disconnected.
            String networkInfo = UniBaseUtil.getNetworkInfoJson().trim();
            if (!TextUtils.isEmpty(networkInfo)) {
                JSONObject object = new JSONObject(networkInfo);
                boolean isConnected = object.optBoolean("isConnected");
                if (!isConnected) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            LogUtil.e(TAG, "isNetworkAvailableFrequently: " + e);
            return isNetworkAvailable();
        }
    }

    // Check if wifi is available
    private static boolean isWifiAvailable() {
        if (!isNetworkAvailable()) {
            return false;
        }
        if (manager == null) {
            return false;
        }
        // Being unmetered is the whole Wi-Fi test, so any unmetered active link passes.
        return !manager.isActiveNetworkMetered();
    }

    public static boolean isWifiAvailableFrequently() {
        if (!isNetworkAvailableFrequently()) {
            return false;
        }
        if (manager == null) {
            return false;
        }
        return !manager.isActiveNetworkMetered();

    }

    private static final String TAG = ConnectivityUtil.class.getSimpleName();
}
