package com.netease.mpay.server.response;

/**
 * Whether the server granted a partner-channel game authorization.
 */
public class DoulinkAuthResponse {
    public boolean success;

    public DoulinkAuthResponse(boolean success) {
        this.success = success;
    }
}
