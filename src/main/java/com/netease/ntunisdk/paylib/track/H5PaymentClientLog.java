package com.netease.ntunisdk.paylib.track;

import com.netease.ntunisdk.paylib.log.LogHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * H5 支付的客户端日志：每条上报带上 init 时的公共字段和 TrackerHelper 缓存的参数
 */
public class H5PaymentClientLog {
    private static final String TAG = "H5PaymentClientLog";
    private static Map<String, Object> common = new HashMap<>();

    public static synchronized void init(Map<String, Object> uploadMap) {
        common = uploadMap == null ? new HashMap<>() : new HashMap<>(uploadMap);
    }

    /**
     * @param json 一条上报，JSON 对象文本；同名字段覆盖公共字段
     */
    public static void report(String json) {
        try {
            JSONObject event = new JSONObject();
            synchronized (H5PaymentClientLog.class) {
                for (Map.Entry<String, Object> e : common.entrySet()) {
                    event.put(e.getKey(), e.getValue());
                }
            }
            for (Map.Entry<String, String> e : TrackerHelper.getCachedParameters().entrySet()) {
                event.put(e.getKey(), e.getValue());
            }
            JSONObject body = new JSONObject(json);
            for (Iterator<String> it = body.keys(); it.hasNext(); ) {
                String key = it.next();
                event.put(key, body.get(key));
            }
            event.put("ts", System.currentTimeMillis());
            LogHelper.i(TAG, event.toString());
        } catch (Exception e) {
            LogHelper.e(TAG, "report failed: " + json, e);
        }
    }
}
