package com.netease.mpay.server.request.login;

import com.netease.mpay.task.DeviceLoginTask2;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

/**
 * A login with a token a partner app issued for this device, sent with the app and device
 * details; or a login of a partner-channel account by its name and migrate ticket.
 */
public class DeviceLoginRequest extends LoginRequest {
    String gameId;
    String deviceId;
    String token;
    String packageName;
    String appVersion;
    String sdkLevel;
    String brand;
    String model;
    String uniqueId;
    DeviceLoginTask2.MigrateTicketData migrateData;
    String channelType;

    public DeviceLoginRequest(String gameId, String deviceId, String token, String packageName, String appVersion,
                              String sdkLevel, String brand, String model, String uniqueId) {
        super(1, "/api/users/login/device");
        this.gameId = gameId;
        this.deviceId = deviceId;
        this.token = token;
        this.packageName = packageName;
        this.appVersion = appVersion;
        this.sdkLevel = sdkLevel;
        this.brand = brand;
        this.model = model;
        this.uniqueId = uniqueId;
    }

    public DeviceLoginRequest(String deviceId, String accountName, DeviceLoginTask2.MigrateTicketData migrateData, String channelType) {
        super("/api/users/login/device", accountName);
        this.deviceId = deviceId;
        this.migrateData = migrateData;
        this.channelType = channelType;
        this.uniqueId = accountName;
    }

    @Override
    public void addParams(ArrayList<NameValuePair> params) {
        params.add(new NameValuePair("device_id", deviceId));
        if (channelType != null) {
            params.add(new NameValuePair("channel_type", channelType));
            if (uniqueId != null) {
                params.add(new NameValuePair("account", uniqueId));
            }
            if (DeviceLoginTask2.MigrateTicketData.isValid(migrateData)) {
                params.add(new NameValuePair("migrate_channel", migrateData.channel));
                params.add(new NameValuePair("migrate_ticket", migrateData.migrateTicket));
            }
            return;
        }
        params.add(new NameValuePair("game_id", gameId));
        params.add(new NameValuePair("token", token));
        params.add(new NameValuePair("bundle_id", packageName));
        params.add(new NameValuePair("app_version", appVersion));
        params.add(new NameValuePair("sdk_level", sdkLevel));
        params.add(new NameValuePair("brand", brand));
        params.add(new NameValuePair("model", model));
        params.add(new NameValuePair("unique_id", uniqueId));
    }
}
