/*
 * Runnable posted to the main looper that adds one listener to the shared NetworkChangedReceiver.
 * When that listener is the first in an empty set, it also captures the current network type as
 * the baseline and registers the receiver for connectivity broadcasts.
 */
package com.netease.ntunisdk.core.httpdns.widget;

import android.Manifest;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import androidx.annotation.RequiresPermission;

import com.netease.ntunisdk.core.security.DeviceInfoCache;

public final class RegisterListenerTask implements Runnable {
    public final Context context;
    public final NetUtils.NetworkChangedReceiver receiver;
    public final NetUtils.OnNetworkStatusChangedListener listener;

    public RegisterListenerTask(NetUtils.NetworkChangedReceiver receiver, NetUtils.OnNetworkStatusChangedListener listener, Context context) {
        this.receiver = receiver;
        this.listener = listener;
        this.context = context;
    }

    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    @Override
    public final void run()
    {
        int oldListenerNum = receiver.listeners.size();
        receiver.listeners.add(listener);
        // A duplicate listener leaves the size unchanged, and a second distinct listener makes it
        // 2, so the receiver is registered with the context only on the 0-to-1 transition.
        if (oldListenerNum == 0 && receiver.listeners.size() == 1)
        {
            receiver.networkType = DeviceInfoCache.getNetworkTypeInt();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(NetUtils.NetworkChangedReceiver.Holder.INSTANCE, intentFilter);
        }
    }
}
