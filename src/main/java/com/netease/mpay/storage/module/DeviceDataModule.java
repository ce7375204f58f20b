package com.netease.mpay.storage.module;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.widget.AppNameUtil;
import com.netease.mpay.widget.restore.DeviceInfo;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

/**
 * This device's registration with the account server: its id and key, the device info and codes
 * sent with logins, and the user-info version last uploaded.
 */
public class DeviceDataModule extends StorageModule {
    public String deviceId;
    public String deviceKey;
    public String udid;
    public String deviceInfo;
    public String ciCode;
    public String extCi;
    public String savedData;
    public int userInfoVersion;
    /** The device key as bytes: the key the device's uploaded data is encoded with. */
    public byte[] dataKey;
    /** The digest of the device info, sent to mark this device (role uploads, cookie logins). */
    public byte[] deviceFlag;

    /** The device info uploaded is missing or no longer this device's fingerprint: it must be sent again. */
    public boolean needsRefresh(Context context) {
        return TextUtils.isEmpty(deviceInfo) || !deviceInfo.equals(DeviceInfo.getDeviceFingerprint(context));
    }

    @Override
    public void writeFields(HashMap map) {
        writeString(map, "0", deviceId);
        writeString(map, "1", deviceKey);
        writeString(map, "2", udid);
        writeString(map, "3", deviceInfo);
        writeString(map, "4", ciCode);
        writeString(map, "5", extCi);
        writeString(map, "6", savedData);
        writeInt(map, "7", userInfoVersion);
    }

    @Override
    public void readFields(HashMap map, ModuleLoader.LoadContext ctx) {
        deviceId = readString(map, "0");
        deviceKey = readString(map, "1");
        udid = readString(map, "2");
        deviceInfo = readString(map, "3");
        ciCode = readString(map, "4");
        extCi = readString(map, "5");
        savedData = readString(map, "6");
        userInfoVersion = readIntOr(map, "7", 0);
        dataKey = deviceKey == null ? null : AppNameUtil.decode(deviceKey);
        deviceFlag = digest(deviceInfo);
    }

    private static byte[] digest(String text) {
        if (text == null) {
            return null;
        }
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
