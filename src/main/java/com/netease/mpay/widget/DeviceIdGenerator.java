/*
 * Builds a device identifier as the SHA-1 hex of an id string combined with the device model. The
 * Android ID is used first, with a secondary device id from DeviceInfoProvider taken when it is
 * empty or equal to one fixed value. An empty string comes back when no id is found or hashing
 * fails.
 */
package com.netease.mpay.widget;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;

import java.math.BigInteger;
import java.security.MessageDigest;

public class DeviceIdGenerator {
    public String generateDeviceId(Context context) {
        String deviceId = DeviceInfoProvider.getAndroidId(context);
        // The comparison ignores case, so the fixed value in any letter case triggers the
        // fallback.
        if (TextUtils.isEmpty(deviceId) || "9774d56d682e549c".equalsIgnoreCase(deviceId)) {
            deviceId = getFallbackDeviceId(context);
        }
        if (TextUtils.isEmpty(deviceId)) {
            return "";
        }
        // Adding Build.MODEL means the same id on different models hashes differently.
        String combined = StringBuildHelper.concat(deviceId, getDeviceModel());
        String sha1 = sha1Hex(combined);
        if (sha1 == null) {
            return "";
        }
        return sha1;
    }

    /**
     * Null or empty from the secondary source both become "", which generateDeviceId turns into an
     * empty result.
     */
    private String getFallbackDeviceId(Context context) {
        String deviceId = DeviceInfoProvider.getSecondaryDeviceId(context);
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        return "";
    }

    private String getDeviceModel() {
        return Build.MODEL;
    }

    private String sha1Hex(String value) {
        try {
            // "SHA" names SHA-1 in standard Java providers; any exception, including a missing
            // algorithm, makes this return null.
            MessageDigest digest = MessageDigest.getInstance("SHA");
            byte[] bytes = digest.digest(value.getBytes("UTF-8"));
            // Signum 1 keeps the number non-negative. toString(16) drops leading zero digits, so
            // the hex can be shorter than 40 characters.
            BigInteger number = new BigInteger(1, bytes);
            return number.toString(16);
        } catch (Exception e) {
            return null;
        }
    }
}
