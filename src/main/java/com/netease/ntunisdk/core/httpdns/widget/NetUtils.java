/*
 * Static helpers for network-state listeners, Base64 encoding, URL host extraction and
 * locale-independent lowercasing. Listener registration and removal are wrapped in tasks posted to
 * the main looper, so the single shared NetworkChangedReceiver has its listener set changed on the
 * main thread, where its delayed connectivity checks also run. RegisterListenerTask registers the
 * receiver with the context when the first listener is added. The receiver then compares the
 * current network type with the last one seen and tells every listener about a change. Errors in
 * the public methods are logged and swallowed rather than thrown.
 */
package com.netease.ntunisdk.core.httpdns.widget;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresPermission;

import com.netease.ntunisdk.core.security.Base64;
import com.netease.ntunisdk.core.security.DeviceInfoCache;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Locale;

public class NetUtils
{
    /**
     * 注册网络连接状态（已连接/断开）监听器
     *
     * @param listener 网络连接变化时调用的监听器
     * @param context  application context
     */
    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    public static void registerNetworkStatusChangedListener(
            @NonNull Context context, OnNetworkStatusChangedListener listener)
    {
        try
        {
            // Every call shares the holder's single receiver, so listeners from all callers live
            // in one set and one system registration serves them all.
            NetworkChangedReceiver receiver = NetworkChangedReceiver.Holder.INSTANCE;
            if (listener != null)
            {
                // A null listener posts nothing. The task runs later on the main thread, so the
                // listener is not yet registered when this method returns.
                new Handler(Looper.getMainLooper()).post(new RegisterListenerTask(receiver, listener, context));
            }
        }
        catch (Throwable throwable)
        {
            // Failures are logged and swallowed; the caller gets no signal that the task was never
            // posted.
            Logging.logStacktrace(throwable);
        }
    }

    /**
     * 注销网络连接状态（已连接/断开）监听器
     *
     * @param context application context
     * @param listener 网络连接变化时调用的监听器
     */
    public static void unregisterNetworkStatusChangedListener(
            @NonNull Context context, OnNetworkStatusChangedListener listener)
    {
        try
        {
            // Uses the same shared receiver as registration. A null listener again posts nothing,
            // and the removal runs later on the main thread.
            NetworkChangedReceiver receiver = NetworkChangedReceiver.Holder.INSTANCE;
            if (listener != null)
            {
                new Handler(Looper.getMainLooper()).post(new UnregisterListenerTask(receiver, listener, context));
            }
        }
        catch (Throwable throwable)
        {
            Logging.logStacktrace(throwable);
        }
    }

    /**
     * Return base64 encode string.
     *
     * @param input The input.
     * @return type String
     */
    public static String base64Encode(String input)
    {
        // A null input yields null rather than an encoded empty string. The bytes come from the
        // platform default charset; the Base64 text then has its newlines stripped and is
        // percent-encoded for use in a URL.
        if (input == null)
            return null;
        try
        {
            return URLEncoder.encode(
                    Base64.encodeToString(input.getBytes(), 8).replace("\n", ""), "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            // The fallback uses the single-argument URLEncoder.encode, which encodes with the
            // platform default charset.
            return URLEncoder.encode(
                    Base64.encodeToString(input.getBytes(), 8).replace("\n", ""));
        }
    }

    /**
     * return host.
     *
     * @param url The url
     */
    public static String getHost(String url)
    {
        try
        {
            return (new URL(url)).getHost();
        }
        catch (MalformedURLException e)
        {
            Logging.logStacktrace(e);
        }
        catch (Exception e)
        {
            Logging.logStacktrace(e);
        }
        return "";
    }

    public static String toLowerCase(String str)
    {
        return TextUtils.isEmpty(str) ? str : str.toLowerCase(Locale.ENGLISH);
    }

    /**
     * 网络状态（已连接/断开）监听器
     */
    public interface OnNetworkStatusChangedListener
    {
        /**
         * Called on the main thread when the type read after a connectivity broadcast changes to
         * -1.
         */
        void onDisconnected();

        /**
         * Called on the main thread with the new type whenever it changes to a value other than
         * -1; broadcasts that leave the type the same trigger nothing.
         */
        void onConnected(int networkType);
    }

    /**
     * Receives connectivity broadcasts and re-reads the network type after a delay, notifying
     * listeners only when the type differs from the stored one.
     */
    public static final class NetworkChangedReceiver extends BroadcastReceiver
    {
        public static final int DEFAULT_NETWORK_TYPE = 0;

        /**
         * The code here adds to it only in RegisterListenerTask and iterates it only in the
         * delayed runnable, and both run on the main looper.
         */
        public HashSet<OnNetworkStatusChangedListener> listeners = new HashSet<>();
        /**
         * Last type that was reported or captured. It holds 0 until the first registration stores
         * the current type, which becomes the baseline for change detection.
         */
        public int networkType = DEFAULT_NETWORK_TYPE;

        @Override
        public void onReceive(final Context context, final Intent intent)
        {
            // Broadcasts with any other action are ignored.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()))
            {
                // The check is deferred by 1000 ms and runs on the main thread. Several broadcasts
                // within that window each schedule their own check, but only the first check that
                // sees a new type notifies.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
                                                                {
                                                                    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
                                                                    @Override
                                                                    public void run()
                                                                    {
                                                                        int curType =
                                                                                DeviceInfoCache.getNetworkTypeInt();
                                                                        if (networkType == curType)
                                                                        {
                                                                            return;
                                                                        }
                                                                        // Updated before notifying, so the next delayed
                                                                        // check compares against this value.
                                                                        networkType = curType;
                                                                        // -1: no network connection
                                                                        if (curType == -1)
                                                                        {
                                                                            for (OnNetworkStatusChangedListener listener : listeners)
                                                                            {
                                                                                listener.onDisconnected();
                                                                            }
                                                                        }
                                                                        else
                                                                        {
                                                                            // Example: stored -1, read 3. networkType becomes 3
                                                                            // and each listener receives onConnected(3); a later
                                                                            // check that reads 3 again returns early.
                                                                            for (OnNetworkStatusChangedListener listener : listeners)
                                                                            {
                                                                                listener.onConnected(curType);
                                                                            }
                                                                        }
                                                                    }
                                                                }
                        , 1000);
            }
        }

        /**
         * Holder idiom: INSTANCE is created when Holder is first accessed, and class
         * initialization guarantees that creation happens once.
         */
        public static final class Holder {
            public static final NetworkChangedReceiver INSTANCE = new NetworkChangedReceiver();
        }

    }
}
