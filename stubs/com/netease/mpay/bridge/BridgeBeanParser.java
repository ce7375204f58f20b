// Stand-in for the cloud-game bridge's reply parser (JSON replies of the cloud host).
package com.netease.mpay.bridge;

import com.netease.mpay.bridge.bean.BridgeBean;
import com.netease.mpay.bridge.bean.BridgeLoginBean;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** Bad JSON gives null (parseBean: a bean without data). */
public class BridgeBeanParser {

    public static BridgeBean parseBean(String json) {
        JSONObject obj = parse(json);
        return new BridgeBean(obj == null ? null : opt(obj, "data"));
    }

    public static BridgeLoginBean parseLoginBean(String json) {
        JSONObject obj = parse(json);
        if (obj == null) {
            return null;
        }
        return new BridgeLoginBean(opt(obj, "sign"), opt(obj, "cookie"), opt(obj, "ip"), opt(obj, "data"));
    }

    public static Map<String, String> toMap(String json) {
        JSONObject obj = parse(json);
        if (obj == null) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        Iterator<String> keys = obj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, opt(obj, key));
        }
        return map;
    }

    private static String opt(JSONObject obj, String key) {
        return obj.isNull(key) ? null : obj.optString(key);
    }

    private static JSONObject parse(String json) {
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }
}
