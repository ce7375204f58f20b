package com.netease.ntunisdk.core.security;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.netease.ntunisdk.core.httpdns.widget.NetUtils;

/**
 * Device facts read from the running application, without a context from the caller.
 */
public final class DeviceInfoCache {
    private DeviceInfoCache() {
    }

    /** The application of this process (the platform's ActivityThread keeps it), or null. */
    static Context appContext() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    /** The active network's type (ConnectivityManager.TYPE_*), or -1 when there is none. */
    @SuppressWarnings("deprecation")
    public static int getNetworkTypeInt() {
        Context context = appContext();
        ConnectivityManager cm = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    /** Tells listeners when the device connects (with the network's type) or loses its network. */
    public static final class NetworkManager {
        private static final NetworkManager INSTANCE = new NetworkManager();

        public interface NetworkChangeListener extends NetUtils.OnNetworkStatusChangedListener {
        }

        public static NetworkManager getInstance() {
            return INSTANCE;
        }

        public void registerListener(NetworkChangeListener listener) {
            Context context = appContext();
            if (context != null) {
                NetUtils.registerNetworkStatusChangedListener(context, listener);
            }
        }
    }
}
