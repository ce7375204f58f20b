package com.netease.mpay.server.response;

/**
 * The device's registration at the mail account service: its id there and the key that signs its
 * requests.
 */
public class UrsDeviceIdResponse {
    public String deviceId;
    public String deviceKey;

    public UrsDeviceIdResponse(String deviceId, String deviceKey) {
        this.deviceId = deviceId;
        this.deviceKey = deviceKey;
    }
}
