package com.netease.mpay.widget;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

/** Identifiers of this device that the SDK's device id derives from. */
public class DeviceInfoProvider {
    public static String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * A random id for a device that reports no Android id; the caller stores what it derives from
     * it, so it is asked for once.
     */
    public static String getSecondaryDeviceId(Context context) {
        return UUID.randomUUID().toString();
    }
}
