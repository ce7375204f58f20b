package com.netease.mpay.server.response;

/**
 * The web page an auto-renewal agreement is signed on.
 */
public class SignUrlResp {
    private final String signUrl;

    public SignUrlResp(String signUrl) {
        this.signUrl = signUrl;
    }

    public String getSignUrl() {
        return signUrl;
    }
}
