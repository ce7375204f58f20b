// Stand-in for the NetEase push client, whose device id comes from its push server.
package com.netease.pushclient;

import java.util.UUID;

/** No push server is reached: the device id is made once per run. */
public class PushManager {
    private static final String devId = UUID.randomUUID().toString().replace("-", "");

    public static String getDevId() {
        return devId;
    }
}
