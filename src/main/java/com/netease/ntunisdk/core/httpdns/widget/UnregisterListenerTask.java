package com.netease.ntunisdk.core.httpdns.widget;

import android.content.Context;

/**
 * Removes a listener on the main thread; the receiver leaves the system when its last listener goes.
 */
public final class UnregisterListenerTask implements Runnable {
    public final Context context;
    public final NetUtils.NetworkChangedReceiver receiver;
    public final NetUtils.OnNetworkStatusChangedListener listener;

    public UnregisterListenerTask(NetUtils.NetworkChangedReceiver receiver, NetUtils.OnNetworkStatusChangedListener listener, Context context) {
        this.receiver = receiver;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public final void run() {
        if (receiver.listeners.remove(listener) && receiver.listeners.isEmpty()) {
            context.unregisterReceiver(NetUtils.NetworkChangedReceiver.Holder.INSTANCE);
        }
    }
}
