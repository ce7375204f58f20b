package com.netease.mpay.server.response;

/**
 * The server's signature of a Weixin QR authorization: nonce, timestamp and signature as the
 * Weixin SDK takes them.
 */
public class WeixinSignInfo {
    public String nonceStr;
    public String timestamp;
    public String signature;

    public WeixinSignInfo(String nonceStr, String timestamp, String signature) {
        this.nonceStr = nonceStr;
        this.timestamp = timestamp;
        this.signature = signature;
    }
}
