package com.netease.mpay.server.response;

/**
 * Whether the account passed the security check it needs before paying.
 */
public class SecurityStateResponse {
    public boolean verified;

    public SecurityStateResponse(boolean verified) {
        this.verified = verified;
    }

    public boolean isVerified() {
        return verified;
    }
}
