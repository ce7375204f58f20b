package com.netease.mpay.server.response;

/**
 * A confirmed scan login: the page the scanning side goes back to, or null.
 */
public class GameAuthResponse {
    public String redirectUrl;

    public GameAuthResponse(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }
}
