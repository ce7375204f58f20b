package com.netease.ntunisdk.modules.deviceinfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.utils.NeteaseUtils;

import java.util.Locale;
import java.util.Random;
import java.util.UUID;

/**
 * The device's ids and facts. The UDID is an MD5 of ANDROID_ID (or of an id made once for the
 * install), with the IMEI and the Wi-Fi MAC folded in when the caller may read them.
 */
public final class DeviceUtils {
    private static final String PREFS = "unisdk_deviceinfo";

    private DeviceUtils() {
    }

    public static synchronized String getDeviceUDID(Context context, boolean readImei, boolean readMac) {
        String source = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (source == null || source.isEmpty()) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            source = prefs.getString("install_id", null);
            if (source == null) {
                source = UUID.randomUUID().toString();
                prefs.edit().putString("install_id", source).apply();
            }
        }
        if (readImei) {
            source += UniSdkUtils.getMobileIMEI(context);
        }
        if (readMac) {
            source += getWifiMac(context);
        }
        return NeteaseUtils.stringMD5(source.getBytes());
    }

    /** The install's transaction id: UDID, the time it was made and nine random digits. */
    public static synchronized String getTransid(Context context, boolean readImei, boolean readMac) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String transid = prefs.getString("transid", null);
        if (transid == null) {
            transid = getDeviceUDID(context, readImei, readMac) + "_" + System.currentTimeMillis() + "_"
                    + String.format(Locale.US, "%09d", new Random().nextInt(1000000000));
            prefs.edit().putString("transid", transid).apply();
        }
        return transid;
    }

    /** "wifi", "mobile", "other" or "none". */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = cm == null ? null : cm.getNetworkCapabilities(cm.getActiveNetwork());
        if (caps == null) {
            return "none";
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return "wifi";
        }
        return caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ? "mobile" : "other";
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    @SuppressWarnings("deprecation")
    private static String getWifiMac(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wifi == null ? null : wifi.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (RuntimeException e) {
            return "";
        }
    }
}
