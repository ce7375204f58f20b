package com.netease.mpay.storage.module;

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
    }
}
