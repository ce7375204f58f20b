package com.netease.ntunisdk.paylib.model;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按 id 保存回调，使 Intent 只需传 id 即可在 Activity 中取回回调对象
 */
public class CallbackManager {
    private static final CallbackManager INSTANCE = new CallbackManager();

    private final Map<String, Object> callbacks = new ConcurrentHashMap<>();

    public static CallbackManager getInstance() {
        return INSTANCE;
    }

    public String registerCallback(Object callback) {
        String id = UUID.randomUUID().toString();
        callbacks.put(id, callback);
        return id;
    }

    /**
     * @return 该 id 的回调；未注册或类型不符时为 null
     */
    public <T> T getCallback(String id, Class<T> type) {
        Object callback = id == null ? null : callbacks.get(id);
        return type.isInstance(callback) ? type.cast(callback) : null;
    }
}
