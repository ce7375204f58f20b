package com.netease.mpay.server.response;

/**
 * The link status of an account's mobile after a change: 0 not linked, 1 linked.
 */
public class MobileLinkResponse {
    public int status;

    public MobileLinkResponse(int status) {
        this.status = status;
    }
}
