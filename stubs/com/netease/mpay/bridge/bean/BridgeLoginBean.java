// Stand-in for the cloud-game bridge's login reply: the account cookie, its signature and the user's IP.
package com.netease.mpay.bridge.bean;

public class BridgeLoginBean extends BridgeBean {
    private final String sign;
    private final String cookie;
    private final String ip;

    public BridgeLoginBean(String sign, String cookie, String ip, String data) {
        super(data);
        this.sign = sign;
        this.cookie = cookie;
        this.ip = ip;
    }

    public String getSign() {
        return sign;
    }

    public String getCookie() {
        return cookie;
    }

    public String getIp() {
        return ip;
    }
}
