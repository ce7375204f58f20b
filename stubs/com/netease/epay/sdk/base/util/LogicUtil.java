// Stand-in for the NetEase wallet (epay) SDK's JSON helper.
package com.netease.epay.sdk.base.util;

import org.json.JSONException;
import org.json.JSONObject;

public class LogicUtil {
    /** Puts the value under key; a null object or key is skipped, and a JSON error leaves the object as it was. */
    public static void jsonPut(JSONObject obj, String key, Object value) {
        if (obj == null || key == null) {
            return;
        }
        try {
            obj.put(key, value);
        } catch (JSONException e) {
            // not a valid JSON value (e.g. NaN): nothing is put
        }
    }
}
