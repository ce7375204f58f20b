package com.netease.ntunisdk.paylib.track;

import java.util.HashMap;
import java.util.Map;

/**
 * 缓存随每条上报发送的参数（如 JF_LOG_KEY）
 */
public class TrackerHelper {
    private static final Map<String, String> parameters = new HashMap<>();

    public static synchronized void cacheParameter(String key, String value) {
        parameters.put(key, value);
    }

    static synchronized Map<String, String> getCachedParameters() {
        return new HashMap<>(parameters);
    }
}
