package com.netease.ntunisdk.core.network;

/**
 * A successful reply: its status code and body.
 */
public final class UrlResponse {
    public final int code;
    public final byte[] content;

    public UrlResponse(int code, byte[] content) {
        this.code = code;
        this.content = content;
    }
}
