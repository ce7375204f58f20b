// Stand-in for the cloud-game bridge's reply: its "data" string.
package com.netease.mpay.bridge.bean;

public class BridgeBean {
    private final String data;

    public BridgeBean(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
