package com.netease.mpay.server.response;

/**
 * The version of the device info the server holds after an upload.
 */
public class UserInfoResponse {
    public int version;

    public UserInfoResponse(int version) {
        this.version = version;
    }
}
